/*
 * Loads an Amazon rewarded video through the DTB SDK's interstitial classes. Every configured size
 * goes into one video bid request, and a winning bid is fetched into a DTBAdInterstitial. Load
 * success comes from onAdLoaded, whose returned callback gets clicks and impressions. Bid and
 * render failures report code 306, a missing size list reports 304 without any request, and showAd
 * needs a successful load and an Activity.
 */
package com.dorvador.sdk.mediation.amazon_direct

import android.app.Activity
import android.content.Context
import android.view.View
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationRewardedCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdmobErrorReporter
import com.dorvador.sdk.mediation.amazon.getECPMFromPricePoints
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdInterstitialListener
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.SDKUtilities

class AmazonDirectRewardedAd(
        private val configuration: MediationAdConfiguration,
        private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) : MediationRewardedAd, DTBAdInterstitialListener {

    /**
     * Set only on a successful bid; calling showAd before that throws, since the field is
     * lateinit.
     */
    private lateinit var interstitialAd: DTBAdInterstitial
    private var adBidPrice: Double? = null

    override var mediationCallback: MediationRewardedCallback? = null

    override val sdk: SDK
        get() = SDK.AMAZON_DIRECT

    override val adType: AdType
        get() = AdType.REWARDED

    override fun destroy() {
    }

    override val eCPM: Double?
        get() = adBidPrice

    override val ttl: Long
        get() = configuration.ttl

    fun loadAd() {
        // The size list is required here, unlike the banner, which falls back to a default size.
        configuration.adSize?.let { adSize ->
            val dtbAdRequest = DTBAdRequest()
            // Each configured size becomes a video size on the same slot, so sizes 320x480 and
            // 480x320 give one request with two video sizes.
            val videos = adSize.map { DTBAdSize.DTBVideo(it.width, it.height, configuration.adUnitId) }.toTypedArray()
            dtbAdRequest.setSizes(*videos)
            dtbAdRequest.loadAd(object : DTBAdCallback {
                override fun onFailure(adError: AdError) {
                    // Keeps the Amazon error's message but reports code 306.
                    callback.onFailure(adError.run { com.dorvador.sdk.mediation.AdError(306, message) })
                }

                override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                    //set e-CPM
                    adBidPrice = configuration.getECPMFromPricePoints(dtbAdResponse)
                    interstitialAd = DTBAdInterstitial(configuration.context, this@AmazonDirectRewardedAd)
                    interstitialAd.fetchAd(SDKUtilities.getBidInfo(dtbAdResponse))
                }
            })
        } ?: run {
            // Reached only when adSize is null; no bid request is made.
            AdmobErrorReporter.reportFailure(304, "Slot id absent", callback)
        }
    }


    override fun onAdLoaded(adView: View) {
        // If onSuccess does not return a rewarded callback, the as? cast leaves mediationCallback
        // null and later events are dropped.
        mediationCallback = callback.onSuccess(this) as? MediationRewardedCallback
    }

    override fun onAdFailed(adView: View) {
        AdmobErrorReporter.reportFailure(306, "Ad Failed to render", callback)
    }

    /**
     * Open, close and leaving the app are not forwarded, and nothing in this class reports a
     * reward.
     */
    override fun onAdOpen(adView: View) {

    }

    override fun onAdClosed(adView: View) {

    }

    override fun onAdLeftApplication(adView: View) {

    }

    override fun onAdClicked(adView: View) {
        mediationCallback?.onAdClicked()
    }

    override fun onImpressionFired(adView: View) {
        mediationCallback?.onAdImpression()
    }

    override fun showAd(context: Context) {
        // Any non-Activity context reports code 101 through the load callback instead of showing
        // the ad.
        if (context is Activity) {
            interstitialAd.show()
        } else {
            AdmobErrorReporter.reportFailure(101, "Activity context is required", callback)
        }
    }
}
