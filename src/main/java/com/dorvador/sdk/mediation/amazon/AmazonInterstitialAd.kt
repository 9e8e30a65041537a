/*
 * Loads an interstitial by first asking Amazon for a bid on the configured slot sizes. If the bid
 * succeeds and the mediation partner is "GAM", it turns the bid response into an Ad Manager
 * request and loads an AdManagerInterstitialAd. If the bid fails, it hands the same configuration
 * and callback to GAMInterstitialAd instead. The load outcome goes to the load callback, whose
 * onSuccess returns the per-ad callback kept in mediationCallback. That callback receives click,
 * impression, open and close events from the full-screen callback and from the Amazon listener
 * methods. showAd works only after the Ad Manager load has succeeded and needs an Activity.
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
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdmobErrorReporter
import com.dorvador.sdk.mediation.gam.GAMInterstitialAd
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdInterstitialListener
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.DTBAdUtil
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

class AmazonInterstitialAd(private val mediationAdConfiguration: MediationAdConfiguration, private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>) : MediationInterstitialAd, DTBAdInterstitialListener {
    /**
     * Set only in the Ad Manager onAdLoaded handler. Reading it before then, for example by
     * calling showAd too early, throws UninitializedPropertyAccessException.
     */
    private lateinit var interstitialAd: AdManagerInterstitialAd
    /**
     * Holds whatever callback.onSuccess returned. It stays null if that value is not a
     * MediationInterstitialCallback, and then every forwarded event is silently dropped by the
     * safe calls.
     */
    override var mediationCallback: MediationInterstitialCallback? = null

    override val adType: AdType
        get() = AdType.INTERSTITIAL
    override val sdk: SDK
        get() = SDK.AMAZON
    override val ttl: Long
        get() = mediationAdConfiguration.ttl

    /**
     * Entry point for loading. Its result never returns directly and arrives later through
     * callback, either from this object or from the GAM fallback.
     */
    fun loadAd() {
        val adSizes = mutableListOf<DTBAdSize.DTBInterstitialAdSize>()
        // Each configured entry becomes one Amazon interstitial size built from its id, in order,
        // so three entries give three sizes. A null list reports error 304; an empty list still
        // sends a request with no sizes.
        mediationAdConfiguration.adSize?.forEach {
            adSizes.add(DTBAdSize.DTBInterstitialAdSize(it.id))
        } ?: run {
            AdmobErrorReporter.reportFailure(304, "Slot id absent", callback)
            // This returns from loadAd itself, because run is inline, so no bid request is made.
            return
        }

        val adLoader = DTBAdRequest()
        // The spread operator passes the list as the vararg that setSizes expects.
        adLoader.setSizes(*adSizes.toTypedArray())
        adLoader.loadAd(object : DTBAdCallback {
            override fun onFailure(adError: com.amazon.device.ads.AdError) {
                // On a failed bid this object is abandoned. The new GAMInterstitialAd reports
                // success or failure to the same callback, so the caller sees its result instead.
                GAMInterstitialAd(mediationAdConfiguration, callback).loadAd()
            }

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                // This is an exact, case-sensitive string match. Any other value, including null,
                // reports error 305 and loads nothing.
                if (mediationAdConfiguration.mmPartner == "GAM") {
                    createGamRequest(dtbAdResponse)
                } else {
                    AdmobErrorReporter.reportFailure(
                        305,
                        "Bidder partner undefined or unsupported",
                        callback
                    )
                }
            }
        })
    }


    override fun destroy() {

    }

    /**
     * The Amazon listener events are forwarded to the same mediation callback as the Ad Manager
     * events.
     */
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
        // The builder starts from the Amazon bid response, so the Ad Manager request carries the
        // bid's key-values.
        val adRequestBuilder = DTBAdUtil.createAdManagerAdRequestBuilder(dtbAdResponse)
        // Configured key-values are added after the bid's own. A null map adds nothing.
        mediationAdConfiguration.customTargetingValues?.let { targeting ->
            targeting.forEach { (key, value) ->
                adRequestBuilder.addCustomTargeting(key, value)
            }
        }
        val adRequest = adRequestBuilder.build()

        // The load is asynchronous, and exactly one of the two overrides below reports the
        // outcome.
        AdManagerInterstitialAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            adRequest,
            object : AdManagerInterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    // The Ad Manager error code and message are copied unchanged into the
                    // mediation AdError.
                    callback.onFailure(AdError(loadAdError.code, loadAdError.message))
                }

                override fun onAdLoaded(loadedAd: AdManagerInterstitialAd) {
                    super.onAdLoaded(loadedAd)
                    // The ad is stored before onSuccess, so a showAd call made from inside
                    // onSuccess finds interstitialAd already initialized.
                    interstitialAd = loadedAd
                    mediationCallback = callback.onSuccess(this@AmazonInterstitialAd) as? MediationInterstitialCallback
                    // Maps Ad Manager events to mediation events: dismissed becomes onAdClosed and
                    // showed becomes onAdOpened.
                    interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdClicked() {
                            super.onAdClicked()
                            mediationCallback?.onAdClicked()
                        }

                        override fun onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent()
                            mediationCallback?.onAdClosed()
                        }

                        override fun onAdImpression() {
                            super.onAdImpression()
                            mediationCallback?.onAdImpression()
                        }

                        override fun onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent()
                            mediationCallback?.onAdOpened()
                        }
                    }
                }
            }
        )
    }

    override fun showAd(context: Context) {
        if (context is Activity)
            interstitialAd.let {
                // This replaces the callback set at load with the same mapping, so events are
                // routed identically whichever one is active.
                it.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdClicked() {
                        super.onAdClicked()
                        mediationCallback?.onAdClicked()
                    }

                    override fun onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent()
                        mediationCallback?.onAdClosed()
                    }

                    override fun onAdImpression() {
                        super.onAdImpression()
                        mediationCallback?.onAdImpression()
                    }

                    override fun onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent()
                        mediationCallback?.onAdOpened()
                    }
                }
                // Showing requires the Activity checked above.
                it.show(context)
            }
        else {
            // A non-Activity context reports error 101 through the load callback and nothing is
            // shown.
            AdmobErrorReporter.reportFailure(
                101,
                "Activity context is required",
                callback
            )
        }
    }
}
