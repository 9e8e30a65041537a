/*
 * Receives the outcome of one native custom-format ad load and turns it into the AdResult a
 * suspended loader waits for. Failure resumes with AdFailure, and success resumes with AdSuccess
 * wrapping a CacheEntry stamped with the current time; each case then logs an AD_RESPONSE event.
 * On success it also returns an AdListenerReceiver when the request has an events listener. That
 * receiver's click hook logs AD_CLICKED, and its impression hook caches for the request and logs
 * AD_IMPRESSION.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ErrorConstants
import kotlin.Result
import kotlinx.coroutines.CancellableContinuation

internal class NativeCustomFormatLoadCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>>,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val configuration: MediationAdConfiguration,
    private val adRequest: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager
) : MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback> {

    override fun onFailure(error: AdError?) {
        // Failure is passed on as a successful Result holding AdFailure, so the waiting
        // coroutine gets a value rather than an exception; a null error counts as a no fill.
        continuation.resumeWith(
            Result.success(
                AdFailure(error ?: AdError(ErrorConstants.PARAM_NO_FILL, "No fill"))
            )
        )
        // The event is logged after resuming. The error text goes into errorLog, so a null error
        // is logged as the string "null" even though the failure itself carries the no-fill error.
        manager.analytics.logEvent(manager.analyticsHelper.createEvent(
            reqId = configuration.reqId,
            eventType = EventType.AD_RESPONSE,
            mutableMapOf(Pair("errorLog", error.toString())),
            adType = AdType.NATIVE_CUSTOM.name,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name.name))
    }

    override fun onSuccess(ad: MediationNativeCustomFormatAd): MediationCallback? {
        // Each callback instance may resume its continuation only once, so a second onSuccess or
        // onFailure call on it would make resumeWith throw.
        continuation.resumeWith(
            Result.success(
                AdSuccess(
                    CacheEntry(
                        sdkPriority = sdkPriority,
                        adTypePriority = adTypePriority,
                        ad = ad,
                        requestTimeInMs = System.currentTimeMillis(),
                        adUnitId = configuration.adUnitId,
                        placement = adRequest.placement,
                        fromHeaderBiddingSdk = configuration.isHeadersBinding
                    )
                )
            )
        )
        manager.analytics.logEvent(manager.analyticsHelper.createEvent(reqId = configuration.reqId,
            eventType = EventType.AD_RESPONSE,
            mutableMapOf(),
            adType = AdType.NATIVE_CUSTOM.name,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name.name))

        // If the listeners map has no entry for this request, or that entry has no
        // adsEventsListener, null is returned and no click or impression hooks are attached.
        return manager.listenersMap[adRequest]?.adsEventsListener?.let { eventsListener ->
            AdListenerReceiver(eventsListener, {
                manager.analytics.logEvent(manager.analyticsHelper.createEvent(reqId = configuration.reqId,
                    eventType = EventType.AD_CLICKED,
                    mutableMapOf(),
                    adType = AdType.NATIVE_CUSTOM.name,
                    placementId = configuration.placement.id,
                    adUnitId = configuration.adUnitId,
                    sdkName = configuration.sdk_name.name))
            }
            ) {
                // Caching runs before the impression event is logged, and here it runs for every
                // SDK, unlike the rewarded callables, which split the AppLovin case out.
                manager.cacheAdAfterAdImpression(adRequest)
                manager.analytics.logEvent(manager.analyticsHelper.createEvent(reqId = configuration.reqId,
                    eventType = EventType.AD_IMPRESSION,
                    mutableMapOf(),
                    adType = AdType.NATIVE_CUSTOM.name,
                    placementId = configuration.placement.id,
                    adUnitId = configuration.adUnitId,
                    sdkName = configuration.sdk_name.name))
            }
        }
    }
}
