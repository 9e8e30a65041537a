/*
 * Connects a Google mobile ads custom-event native request to the DorvaDor loader. loadAd starts
 * the request with two inner listeners. On load, NativeAdListener downloads the logo and main
 * image in a coroutine, then on the main thread wraps the ad in DorvaDorMediationNativeAdMapper
 * and reports success. It stores the returned callback so NativeAdEventListener can forward
 * impressions and clicks. The mapper copies text, media view and images from the DorvaDor ad in
 * its init block and sends clicks and impressions back to that ad.
 */
package com.dorvador.sdk.mediation.customevent

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdEventsListener
import com.dorvador.sdk.mediation.AdRequestConfiguration
import com.dorvador.sdk.mediation.DorvaDorAdLoader
import com.dorvador.sdk.mediation.MediationAdListener
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.util.sdkDebugLog
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class DorvaDorCustomEventNativeAd(
    private val configuration: MediationNativeAdConfiguration,
    private val callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>,
    private val serverParameter: ServerParameter?
) {

    fun loadAd() {
        DorvaDorAdLoader.builder()
            .withAdsListener(NativeAdListener())
            .withAdsEventsListener(NativeAdEventListener())
            .build().loadAdForCustomEvent(
                AdRequestConfiguration.builder(
                    configuration.context,
                    serverParameter?.placementId.orEmpty()
                ).yieldGroupBidPriceRange(serverParameter?.yieldGroupBidPriceRange)
                    .build()
            )
    }

    /**
     * Stays null until callback.onSuccess returns, so events reported before then are dropped.
     */
    private var nativeAdCallback: MediationNativeAdCallback? = null

    inner class NativeAdEventListener : AdEventsListener() {
        override fun onAdImpression() {
            nativeAdCallback?.reportAdImpression()
        }

        override fun onAdClicked() {
            nativeAdCallback?.reportAdClicked()
        }
    }

    inner class NativeAdListener : MediationAdListener() {
        override fun onFailure(adError: AdError) {
            sdkDebugLog(
                "CustomMediationEvent",
                "Native ad call failed with error ${adError.errorMessage}"
            )
            callback.onFailure(
                com.google.android.gms.ads.AdError(
                    adError.errorCode,
                    adError.errorMessage.orEmpty(),
                    ""
                )
            )
        }

        override fun onNativeAdLoaded(ad: MediationNativeAd) {
            super.onNativeAdLoaded(ad)
            // GlobalScope.launch without a dispatcher runs on Dispatchers.Default, keeping the
            // downloads off the main thread. The icon is fetched first and the image second, one
            // after the other.
            GlobalScope.launch {
                // A null logo URL skips the download and leaves icon null, so the mapper sets no
                // icon.
                val icon = ad.getLogo()?.let {
                    DorvaDorNativeAdImage.downloadImage(configuration.context, it)
                }
                val image = ad.getImageURL()?.let {
                    DorvaDorNativeAdImage.downloadImage(configuration.context, it)
                }
                // The mapper is built and success is reported on the main thread, after both
                // downloads have finished.
                withContext(Dispatchers.Main) {
                    sdkDebugLog("CustomMediationEvent", "Native ad loaded with eCPM ${ad.eCPM}")
                    nativeAdCallback = callback.onSuccess(
                        DorvaDorMediationNativeAdMapper(
                            configuration.context,
                            ad,
                            MediationImageAssets(icon, image)
                        )
                    )
                }
            }
        }
    }

    inner class DorvaDorMediationNativeAdMapper(
            private val context: Context,
            private val nativeAd: MediationNativeAd,
            imageAssets: MediationImageAssets
        ) :
        UnifiedNativeAdMapper() {
        /**
         * Opens the landing URL with an ACTION_VIEW intent and then records the click on the
         * DorvaDor ad. With no landing URL, nothing is opened and no click is recorded.
         */
        override fun handleClick(view: View) {
            super.handleClick(view)
            nativeAd.getLandingUrl()?.let {url ->
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // Needed because the configuration context may not be an Activity, and starting an
                // activity from a non-Activity context requires a new task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
                nativeAd.recordClicks()
            }
        }

        override fun recordImpression() {
            super.recordImpression()
            nativeAd.recordImpression()
        }

        override fun trackViews(
            view: View,
            clickableAssetView: MutableMap<String, View>,
            nonClickableAssetView: MutableMap<String, View>
        ) {
            super.trackViews(view, clickableAssetView, nonClickableAssetView)
            // Every clickable asset view gets a listener that routes to handleClick, replacing any
            // click listener it already had.
            for (key in clickableAssetView.keys) {
                clickableAssetView[key]?.setOnClickListener { clickedView ->
                    handleClick(clickedView)
                }
            }
            nativeAd.trackViews(view, null, clickableAssetView)
        }

        init {
            nativeAd.getCallToAction()?.let {
                callToAction = it
            }
            nativeAd.getBody()?.let {
                body = it
            }
            nativeAd.getHeadLine()?.let {
                headline = it
            }
            // These flags tell the Google SDK whether this mapper, rather than the SDK itself,
            // handles clicks and records impressions.
            overrideClickHandling = nativeAd.getOverrideClickHandling()
            overrideImpressionRecording = nativeAd.getOverrideImpressionHandling()
            nativeAd.getMediaView()?.let {
                mediaView = it
            }
            // The image list ends up with at most one entry, and stays unset when the image
            // download produced nothing.
            imageAssets.icon?.let {
                icon = it
            }
            imageAssets.image?.let {
                images = arrayListOf<NativeAd.Image>().apply {
                    add(it)
                }
            }
        }

    }
}
