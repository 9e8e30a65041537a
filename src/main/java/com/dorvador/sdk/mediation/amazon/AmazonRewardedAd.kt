/*
 * Loads a rewarded placement by first asking Amazon for a video bid on the configured slot sizes.
 * On a successful bid with partner "GAM", it builds an Ad Manager request from the response's
 * video key-values plus the configured targeting and loads it as an AdManagerInterstitialAd. On a
 * failed bid, it falls back to GAMRewardedInterstitialAd with the same configuration and callback.
 * Full-screen dismissal maps to onVideoClosed and showing maps to onVideoStart on the per-ad
 * callback that onSuccess returns. showAd needs a prior successful load and an Activity, and
 * reuses the content callback set at load.
 */
package com.dorvador.sdk.mediation.amazon

import android.app.Activity
import android.content.Context
import android.view.View
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationRewardedCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdmobErrorReporter
import com.dorvador.sdk.mediation.gam.GAMRewardedInterstitialAd
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdInterstitialListener
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

class AmazonRewardedAd(private val mediationAdConfiguration: MediationAdConfiguration, private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>) : MediationRewardedAd,
    DTBAdInterstitialListener {
    /**
     * Assigned only in the Ad Manager onAdLoaded handler. showAd before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interstitialAd: AdManagerInterstitialAd
    /**
     * Null if onSuccess returns something other than a MediationRewardedCallback, in which case
     * events are dropped.
     */
    override var mediationCallback: MediationRewardedCallback? = null
    override val adType: AdType
        get() = AdType.REWARDED
    override val sdk: SDK
        get() = SDK.AMAZON
    override val ttl: Long
        get() = mediationAdConfiguration.ttl

    fun loadAd() {
        val adSizes = mutableListOf<DTBAdSize.DTBVideo>()
        // Each entry becomes one Amazon video size from its width, height and id. A null list
        // reports error 304 and returns from loadAd through the inline run; an empty list requests
        // with no sizes.
        mediationAdConfiguration.adSize?.forEach {
            adSizes.add(DTBAdSize.DTBVideo(it.width, it.height, it.id))
        } ?: run {
            AdmobErrorReporter.reportFailure(304, "Slot id absent", callback)
            return
        }

        val adLoader = DTBAdRequest()
        adLoader.setSizes(*adSizes.toTypedArray())
        adLoader.loadAd(object : DTBAdCallback {
            override fun onFailure(adError: com.amazon.device.ads.AdError) {
                // The fallback reports to the same callback, so the caller receives its outcome
                // instead of this object's.
                GAMRewardedInterstitialAd(mediationAdConfiguration, callback).loadAd()
            }

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                // This is an exact, case-sensitive match. Any other value, including null, reports
                // error 305 and nothing is loaded.
                if (mediationAdConfiguration.mmPartner == "GAM") {
                    createGamRequest(dtbAdResponse)
                } else {
                    AdmobErrorReporter.reportFailure(305, "Bidder partner undefined or unsupported", callback)
                }
            }
        })
    }


    override fun destroy() {

    }

    override fun onAdClicked(view: View?) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdClosed(view: View?) {
        TODO("Not yet implemented")
    }

    override fun onAdFailed(view: View?) {
        TODO("Not yet implemented")
    }

    override fun onAdLeftApplication(view: View?) {
        TODO("Not yet implemented")
    }

    override fun onAdLoaded(view: View?) {
        TODO("Not yet implemented")
    }

    override fun onAdOpen(view: View?) {
        TODO("Not yet implemented")
    }

    override fun onImpressionFired(view: View?) {
        mediationCallback?.onAdImpression()
    }

    private fun createGamRequest(dtbAdResponse: DTBAdResponse) {
        // Starts from an empty builder and copies the bid's video key-values in as custom
        // targeting.
        val adRequestBuilder = AdManagerAdRequest.Builder()
        dtbAdResponse.defaultVideoAdsRequestCustomParams.forEach { (key, value) ->
            adRequestBuilder.addCustomTargeting(key, value)
        }
        // Configured targeting is added after the bid's key-values. A null map adds nothing.
        mediationAdConfiguration.customTargetingValues?.let { targeting ->
            targeting.forEach { (key, value) ->
                adRequestBuilder.addCustomTargeting(key, value)
            }
        }
        val adRequest = adRequestBuilder.build()

        // The rewarded bid is served through the Ad Manager interstitial format, and the load
        // completes asynchronously.
        AdManagerInterstitialAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            adRequest,
            object : AdManagerInterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    callback.onFailure(AdError(loadAdError.code, loadAdError.message))
                }

                override fun onAdLoaded(loadedAd: AdManagerInterstitialAd) {
                    super.onAdLoaded(loadedAd)
                    // The ad is stored before onSuccess, so a showAd call made inside onSuccess
                    // already finds it.
                    interstitialAd = loadedAd
                    mediationCallback = callback.onSuccess(this@AmazonRewardedAd) as? MediationRewardedCallback
                    // Dismissal maps to onVideoClosed and showing maps to onVideoStart, while
                    // clicks and impressions pass straight through.
                    interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdClicked() {
                            super.onAdClicked()
                            mediationCallback?.onAdClicked()
                        }

                        override fun onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent()
                            mediationCallback?.onVideoClosed()
                        }

                        override fun onAdImpression() {
                            super.onAdImpression()
                            mediationCallback?.onAdImpression()
                        }

                        override fun onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent()
                            mediationCallback?.onVideoStart()
                        }
                    }
                }
            }
        )
    }

    override fun showAd(context: Context) {
        if (context is Activity)
            // Reuses the full-screen callback installed at load, unlike the interstitial, which
            // installs a new one here.
            interstitialAd.let {
                it.show(context)
            }
        else {
            // A non-Activity context reports error 101 through the load callback and skips
            // showing.
            AdmobErrorReporter.reportFailure(
                101,
                "Activity context is required",
                callback
            )
        }
    }
}
