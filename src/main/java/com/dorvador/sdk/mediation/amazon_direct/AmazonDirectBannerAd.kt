/*
 * Loads one Amazon banner in two stages: a bid request for a single size, then rendering that bid
 * in a DTBAdView wrapped in a centered FrameLayout. Success reaches the mediation layer only from
 * onAdLoaded, and the callback it returns then receives clicks and impressions. Bid failures and
 * render failures both go to the load callback with code 306. The view, the wrapper and the eCPM
 * stay null until the bid succeeds.
 */
package com.dorvador.sdk.mediation.amazon_direct

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationAdSize
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.dpToPx
import com.dorvador.sdk.mediation.admob.AdmobErrorReporter
import com.dorvador.sdk.mediation.amazon.getECPMFromPricePoints
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdBannerListener
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.DTBAdView
import com.amazon.device.ads.SDKUtilities

class AmazonDirectBannerAd(
        private val configuration: MediationAdConfiguration,
        private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
) : MediationBannerAd, DTBAdBannerListener {

    private var dtbAdView: DTBAdView? = null
    private var mWrappedAdView: FrameLayout? = null
    /**
     * Null until a bid arrives; 0.0 when the bid's price point matches no configured entry.
     */
    private var adBidPrice: Double? = null

    override var mediationCallback: MediationCallback? = null

    override val sdk: SDK
        get() = SDK.AMAZON_DIRECT

    override val adType: AdType
        get() = AdType.BANNER

    override val eCPM: Double?
        get() = adBidPrice

    /**
     * Does nothing before a bid succeeds, since the view is still null; the wrapper is not
     * cleared.
     */
    override fun destroy() {
        dtbAdView?.destroy()
    }

    /**
     * Returns null until the bid succeeds and the wrapper exists.
     */
    override fun getView() = mWrappedAdView

    override val ttl: Long
        get() = configuration.ttl

    fun loadAd() {
        // Only the first configured size is requested, so a configured 300x250 yields a 300x250
        // request and view. With no list or an empty one it falls back to 320x50.
        val mediationAdSize = configuration.adSize?.firstOrNull()
                ?: MediationAdSize(320, 50, configuration.adUnitId)

        val dtbAdRequest = DTBAdRequest()
        dtbAdRequest.setSizes(DTBAdSize(mediationAdSize.width, mediationAdSize.height, configuration.adUnitId))

        dtbAdRequest.loadAd(object : DTBAdCallback {
            override fun onFailure(adError: AdError) {
                // The Amazon error's message is kept, but its code is replaced by 306.
                callback.onFailure(adError.run { com.dorvador.sdk.mediation.AdError(306, message) })
            }

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                //set e-CPM
                adBidPrice = configuration.getECPMFromPricePoints(dtbAdResponse)

                dtbAdView = DTBAdView(configuration.context, this@AmazonDirectBannerAd)
                // Sizes are in dp and are converted to pixels, so the view keeps the requested
                // size on any screen density. The params are set before addView so the wrapper
                // lays the view out at that size, centered.
                val layoutParams = FrameLayout.LayoutParams(
                        configuration.context.dpToPx(mediationAdSize.width),
                        configuration.context.dpToPx(mediationAdSize.height),
                        Gravity.CENTER
                )
                mWrappedAdView = FrameLayout(configuration.context)
                dtbAdView?.layoutParams = layoutParams
                mWrappedAdView?.addView(dtbAdView)

                // Success is reported once the bid has rendered (onAdLoaded); a render failure
                // reports the load's failure instead (onAdFailed).
                dtbAdView?.fetchAd(SDKUtilities.getBidInfo(dtbAdResponse))
            }
        })
    }

    override fun onAdLoaded(adView: View) {
        // The callback returned by onSuccess is stored so later clicks and impressions can be
        // forwarded; any such events before this point are dropped.
        mediationCallback = callback.onSuccess(this@AmazonDirectBannerAd)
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

}
