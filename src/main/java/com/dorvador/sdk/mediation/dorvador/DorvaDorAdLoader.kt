/*
 * Builds an ad request on a background coroutine, sends it through a lazily created REST manager,
 * and hands the result to a listener on the main thread. The request map combines device data
 * (advertising ID, package name, user agent) with the placement, ad unit, slot type, largest
 * requested size and flattened targeting from the configuration. Every coroutine runs on
 * Dispatchers.IO under one shared job. Tracking URLs skip the coroutine and go straight to the
 * REST manager.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.getAdRequestAsMap
import com.dorvador.sdk.mediation.analytics.AnalyticsRestAdapterImpl
import com.dorvador.sdk.mediation.analytics.AnalyticsRestManagerImpl
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

internal class DorvaDorAdLoader : AdLoader, CoroutineScope {

    /**
     * Parent of every coroutine started by loadAd, joined with Dispatchers.IO in coroutineContext.
     */
    private val job: CompletableJob = Job()

    /**
     * Built on first use, by either getAd or recordTrackingUrl, so a loader that is never used
     * creates no REST or analytics objects.
     */
    private val restManager: DorvaDorRestManager by lazy {
        AdRestManagerImpl(
            AnalyticsRestManagerImpl(
                AnalyticsRestAdapterImpl
            )
        )
    }

    override fun loadAd(
        configuration: MediationAdConfiguration,
        context: Context,
        adType: AdType,
        listener: AdListener
    ) {
        // Runs on IO, so the advertising ID lookup and the network call stay off the caller's
        // thread.
        launch {
            val response = restManager.getAd(buildAdRequest(configuration, context, adType))
            // Listener callbacks are always delivered on the main thread, whether the result is a
            // success or a failure.
            withContext(Dispatchers.Main) {
                when (response) {
                    is Success -> {
                        listener.onAdLoaded(response.data as Ad)
                    }
                    is Failure -> {
                        listener.onAdLoadFailure(response.error)
                    }
                }
            }
        }
    }

    override fun recordTrackers(url: String) {
        restManager.recordTrackingUrl(url)
    }

    private suspend fun buildAdRequest(
        configuration: MediationAdConfiguration,
        context: Context,
        adType: AdType
    ): Map<String, Any> {
        return buildMap<String, Any> {
            put("ifa", getAdId(context))
            put("bundle", getPackageName(context))
            put("ua", getUserAgentString())
            put("placement_id", configuration.placement.id)
            put("adunit_id", configuration.adUnitId)
            put("adslot_type", adType.value)
            // Largest width and height among the requested sizes, with banner defaults
            configuration.adSize?.takeIf { it.isNotEmpty() }?.let { sizes ->
                val width = sizes.maxByOrNull { size -> size.width }?.width ?: 320
                val height = sizes.maxByOrNull { size -> size.height }?.height ?: 50
                put("width", width)
                put("height", height)
            }

            // Targeting becomes one string, for example {a=1, b=2} becomes "a=1,b=2". Values are
            // not escaped.
            put("targeting", configuration.getAdRequestAsMap(configuration.adTargeting).entries.joinToString(",") {
                "${it.key}=${it.value}"
            })
        }
    }

    private suspend fun getAdId(context: Context): String {
        return withContext(Dispatchers.IO) {
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                // A null ID and any exception from the lookup both give "INVALID_ID", so the
                // request always has an ifa value.
                adInfo.id ?: "INVALID_ID"
            } catch (e: Exception) {
                "INVALID_ID"
            }
        }
    }

    private fun getPackageName(context: Context): String {
        return context.packageName
    }

    private fun getUserAgentString(): String {
        // Gives an empty string when the http.agent property is unset.
        return System.getProperty("http.agent").let {
            it?.takeIf { it.isNotEmpty() } ?: System.getProperty("http.agent") ?: ""
        }
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job
}
