/*
 * Loads a GAM Ad Manager interstitial that carries Amazon video bid targeting. loadAd requests DTB
 * video bids for every configured size. On success with partner "GAM", createGamRequest builds an
 * Ad Manager request from the bid's video parameters plus the configuration's own targeting, then
 * loads it. When the ad loads, it is stored, the load callback's success result becomes
 * mediationCallback, and full-screen events are forwarded to that callback. showAd depends on that
 * load having completed. Errors are reported as follows: a bid failure gives 306, an unsupported
 * partner 305, null sizes 304, and GAM load errors keep GAM's own code.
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

class AmazonVideoInterstitialAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) : MediationInterstitialAd, DTBAdInterstitialListener {

    /**
     * Set only from the value returned by the load callback's onSuccess. It stays null until then,
     * so earlier events are dropped.
     */
    override var mediationCallback: MediationInterstitialCallback? = null
    /**
     * Assigned only in onAdLoaded. Reading it before that, as showAd would, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interstitialAd: AdManagerInterstitialAd

    fun loadAd() {
        // A null adSize fails with 304. A non-null list is sent as is, with every entry turned
        // into a video size.
        mediationAdConfiguration.adSize?.let { size ->
            val adLoader = DTBAdRequest()
            val dtbVideoArray = size.map {
                DTBAdSize.DTBVideo(it.width, it.height, it.id)
            }
            adLoader.setSizes(*dtbVideoArray.toTypedArray())
            val bidCallback =
                object : DTBAdCallback {
                    override fun onSuccess(response: DTBAdResponse) {
                        when (mediationAdConfiguration.mmPartner) {
                            "GAM" -> {
                                createGamRequest(response)
                            }
                            else -> {
                                AdmobErrorReporter.reportFailure(
                                    305,
                                    "Bidder partner undefined or unsupported",
                                    callback
                                )
                            }
                        }
                    }

                    // Unlike the unified loader, a failed bid is not retried through GAM. The
                    // Amazon error message is passed on under code 306.
                    override fun onFailure(error: com.amazon.device.ads.AdError) {
                        callback.onFailure(
                            com.dorvador.sdk.mediation.AdError(
                                306,
                                error.message
                            )
                        )
                    }
                }
            adLoader.loadAd(bidCallback)
        } ?: AdmobErrorReporter.reportFailure(304, "Slot id absent", callback)
    }

    private fun createGamRequest(response: DTBAdResponse) {
        val adRequest = AdManagerAdRequest.Builder()
        // The video parameters are used, not the display ones. Each key is added with its whole
        // list of values.
        for ((key, value) in response.defaultVideoAdsRequestCustomParams) {
            adRequest.addCustomTargeting(key, value)
        }
        // The configuration's own targeting is added after the bid keys, into the same request.
        mediationAdConfiguration.customTargetingValues?.forEach { (key, value) ->
            adRequest.addCustomTargeting(key, value)
        }
        val adLoadCallback =
            object : AdManagerInterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                    super.onAdLoaded(interstitialAd)
                    // The ad is stored before success is reported, so a showAd call made from
                    // inside onSuccess finds it.
                    this@AmazonVideoInterstitialAd.interstitialAd = interstitialAd
                    // The safe cast yields null when the returned callback is not an interstitial
                    // callback. In that case every later event is silently skipped.
                    mediationCallback = callback.onSuccess(this@AmazonVideoInterstitialAd) as? MediationInterstitialCallback
                    interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback(){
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

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    // GAM's code and message are passed through unchanged, so these codes are
                    // separate from the 30x codes used above.
                    callback.onFailure(AdError(loadAdError.code, loadAdError.message))
                }
            }

        // The configuration's context and adUnitId are used for the load, and the result arrives
        // on adLoadCallback.
        AdManagerInterstitialAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            adRequest.build(),
            adLoadCallback
        )
    }

    override fun destroy() {
    }

    /**
     * DTB listener clicks and impressions go to the same callback as the full-screen events.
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

    override val adType: AdType
        get() = AdType.INTERSTITIAL

    override val sdk: SDK
        get() = SDK.AMAZON
    override val ttl: Long
        get() = mediationAdConfiguration.ttl

    /**
     * A non-Activity context is reported as failure 101 through the load callback, and nothing is
     * shown.
     */
    override fun showAd(context: Context) {
        if (context is Activity) interstitialAd.show(context)
        else AdmobErrorReporter.reportFailure(101,
            "Activity context is required",
            callback)
    }
}
