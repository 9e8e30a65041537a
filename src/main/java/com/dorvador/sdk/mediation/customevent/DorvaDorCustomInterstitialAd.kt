/*
 * Loads one DorvaDor interstitial through a loader built for this instance, then reports the
 * result to the Google mediation load callback. loadAd must run first. When the load succeeds,
 * InterstitialAdListener stores the loaded ad and the callback that onSuccess returns, and showAd
 * and InterstitialEventListener depend on both. Impressions and clicks go on to that stored
 * callback, while opened and closed events go nowhere. A failed load, or a showAd call without an
 * Activity context, ends in callback.onFailure.
 */
package com.dorvador.sdk.mediation.customevent

import android.app.Activity
import android.content.Context
import com.dorvador.sdk.mediation.AdRequestConfiguration
import com.dorvador.sdk.mediation.DorvaDorAdLoader
import com.dorvador.sdk.mediation.InterstitialAdEventsListener
import com.dorvador.sdk.mediation.MediationAdListener
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.util.sdkDebugLog
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration

/**
 * Bridges the Google mediation interstitial contract to the DorvaDor loader; one instance serves one
 * load and its later show.
 */
class DorvaDorCustomInterstitialAd(
    private val configuration: MediationInterstitialAdConfiguration,
    private val callback: MediationAdLoadCallback<
            com.google.android.gms.ads.mediation.MediationInterstitialAd,
            MediationInterstitialAdCallback>,
    private val serverParameter: ServerParameter?
) : com.google.android.gms.ads.mediation.MediationInterstitialAd {

    /**
     * Set only once DorvaDor reports a loaded ad, so before that showAd with an Activity logs but
     * shows nothing.
     */
    private var interstitialAd: MediationInterstitialAd? = null
    /**
     * Holds the callback returned by onSuccess; it stays null until a load succeeds, so any
     * impression or click reported before then is dropped.
     */
    private var interstitialAdCallback: MediationInterstitialAdCallback? = null

    override fun showAd(context: Context) {
        // Only an Activity reaches the DorvaDor ad; any other Context ends in a failure with code
        // 506 and an empty domain.
        if (context is Activity) {
            sdkDebugLog("CustomMediationEvent", "interstitial ad shown")
            interstitialAd?.showAd(context)
        } else {
            sdkDebugLog("CustomMediationEvent", "interstitial failed activity context is required")
            callback.onFailure(AdError(506, "Activity context is required", ""))
        }
    }

    inner class InterstitialAdListener : MediationAdListener() {
        override fun onInterstitialAdLoaded(ad: MediationInterstitialAd) {
            super.onInterstitialAdLoaded(ad)
            sdkDebugLog("CustomMediationEvent", "interstitial ad call success with eCPM ${ad.eCPM}")
            interstitialAd = ad
            // Passing this wrapper to onSuccess is what lets Google call showAd on it later.
            interstitialAdCallback = callback.onSuccess(this@DorvaDorCustomInterstitialAd)
        }

        override fun onFailure(adError: com.dorvador.sdk.mediation.AdError) {
            sdkDebugLog(
                "CustomMediationEvent",
                "interstitial ad call failed with error ${adError.errorMessage}"
            )
            // A null DorvaDor error message becomes an empty string.
            callback.onFailure(AdError(adError.errorCode, adError.errorMessage ?: "", ""))
        }

    }

    inner class InterstitialEventListener : InterstitialAdEventsListener() {
        override fun onAdImpression() {
            // Does nothing if no load has succeeded, because the stored callback is still null.
            interstitialAdCallback?.reportAdImpression()
        }

        override fun onAdClicked() {
            interstitialAdCallback?.reportAdClicked()
        }

        override fun onAdClosed() {

        }

        override fun onAdOpened() {

        }
    }

    fun loadAd() {
        // A new loader is built on each call and wired to this instance's inner listeners, so its
        // results land in this object's fields.
        val dorvadorAdLoader = DorvaDorAdLoader.builder()
            .withAdsListener(InterstitialAdListener())
            .withInterstitialAdEventsListener(InterstitialEventListener())
            .build()

        // If the server parameter is null, the placement id becomes an empty string and the bid
        // price range null; no error is raised at this point.
        val builder = configuration.context.let {
            AdRequestConfiguration.builder(
                context = it, serverParameter?.placementId ?: ""
            )
        }

        dorvadorAdLoader.loadAdForCustomEvent(
            builder
                .yieldGroupBidPriceRange(serverParameter?.yieldGroupBidPriceRange)
                .build()
        )
    }
}
