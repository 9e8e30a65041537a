/*
 * Loads an Amazon interstitial in two stages: a bid request for the ad unit's interstitial size,
 * then fetching that bid into a DTBAdInterstitial that is shown later. Load success is reported
 * from onAdLoaded, and the callback it returns receives clicks and impressions. Bid and render
 * failures go to the load callback with code 306. showAd must follow a successful load.
 */
package com.dorvador.sdk.mediation.amazon_direct

import android.app.Activity
import android.content.Context
import android.view.View
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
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

class AmazonDirectInterstitialAd(
        private val configuration: MediationAdConfiguration,
        private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) : MediationInterstitialAd, DTBAdInterstitialListener {

    /**
     * Assigned only when the bid succeeds; reading it earlier, as showAd would, throws because it
     * is lateinit.
     */
    private lateinit var interstitialAd: DTBAdInterstitial
    private var adBidPrice: Double? = null

    override var mediationCallback: MediationInterstitialCallback? = null

    override val sdk: SDK
        get() = SDK.AMAZON_DIRECT

    override val adType: AdType
        get() = AdType.INTERSTITIAL

    /**
     * Holds nothing to release; the DTBAdInterstitial is left as it is.
     */
    override fun destroy() {
    }

    override val eCPM: Double?
        get() = adBidPrice

    override val ttl: Long
        get() = configuration.ttl

    fun loadAd() {
        // The ad unit id serves as the slot for the interstitial size.
        val dtbInterstitialAdSize = DTBAdSize.DTBInterstitialAdSize(configuration.adUnitId)
        val dtbAdRequest = DTBAdRequest()
        dtbAdRequest.setSizes(dtbInterstitialAdSize)
        dtbAdRequest.loadAd(object : DTBAdCallback {
            override fun onFailure(adError: AdError) {
                // Keeps the Amazon error's message but reports code 306.
                callback.onFailure(adError.run { com.dorvador.sdk.mediation.AdError(306, message) })
            }

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                //set e-CPM
                adBidPrice = configuration.getECPMFromPricePoints(dtbAdResponse)
                interstitialAd = DTBAdInterstitial(configuration.context, this@AmazonDirectInterstitialAd)
                interstitialAd.fetchAd(SDKUtilities.getBidInfo(dtbAdResponse))
            }
        })
    }


    override fun onAdLoaded(adView: View) {
        // If onSuccess returns something that is not an interstitial callback, the as? cast leaves
        // mediationCallback null and later clicks and impressions are dropped.
        mediationCallback = callback.onSuccess(this) as? MediationInterstitialCallback
    }

    override fun onAdFailed(adView: View) {
        AdmobErrorReporter.reportFailure(306, "Ad Failed to render", callback)
    }

    /**
     * Opening, closing and leaving the app are not passed on to the mediation callback.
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
        // Only an Activity context can show the ad; any other context reports code 101 through the
        // load callback instead.
        if (context is Activity) {
            interstitialAd.show()
        } else {
            AdmobErrorReporter.reportFailure(101, "Activity context is required", callback)
        }
    }
}
