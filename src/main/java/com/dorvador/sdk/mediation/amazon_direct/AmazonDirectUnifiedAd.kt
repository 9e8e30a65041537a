/*
 * Turns one Amazon banner bid into a unified ad. loadAd sends a single-size bid request. On
 * success, the private callback stores the price, builds a DTBAdView with this object as its
 * banner listener, wraps it in a FrameLayout, starts rendering with the bid info and creates
 * bannerAd. The render result comes back through this class's listener methods, which report to
 * the load callback. The outer ad and UnifiedBannerAd share one mediationCallback, which receives
 * clicks and impressions.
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
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.MediationUnifiedAd
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.amazon.getECPMFromPricePoints
import com.dorvador.sdk.mediation.dpToPx
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdBannerListener
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.DTBAdView
import com.amazon.device.ads.SDKUtilities

/**
 * Wraps an Amazon direct banner as a unified ad. It gets a bid first, then renders the banner with
 * that bid's info, and reports success once the banner has rendered.
 */
internal class AmazonDirectUnifiedAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
) : MediationUnifiedAd, DTBAdBannerListener {

    /**
     * Stays null until a bid succeeds, so calling destroy() before then does nothing.
     */
    private var dtbAdView: DTBAdView? = null
    /**
     * Holds the Amazon view; UnifiedBannerAd returns it as its view and clears its children on
     * destroy.
     */
    private var mWrappedAdView: FrameLayout? = null

    override var bannerAd: MediationBannerAd? = null
    override val nativeAd: MediationNativeAd? = null
    override val nativeCustomFormatAd: MediationNativeCustomFormatAd? = null
    /**
     * Stays null until render success is reported, so click and impression events that arrive
     * earlier are dropped by the safe calls below.
     */
    override var mediationCallback: MediationCallback? = null
    /**
     * Stays null until the bid succeeds, so eCPM reads null before then.
     */
    private var adBidPrice: Double? = null

    override val adType: AdType
        get() = AdType.UNIFIED

    override val eCPM: Double?
        get() = adBidPrice

    override val sdk: SDK
        get() = SDK.AMAZON_DIRECT

    override val ttl: Long
        get() = configuration.ttl

    /**
     * Destroys only the Amazon view; UnifiedBannerAd.destroy removes it from the wrapper
     * separately.
     */
    override fun destroy() {
        dtbAdView?.destroy()
    }

    override fun onAdLoaded(view: View?) {
        // The value returned by the load callback becomes the callback for later click and
        // impression events.
        mediationCallback = callback.onSuccess(this@AmazonDirectUnifiedAd)
    }

    /**
     * A render failure fails the load, which has not been reported yet.
     */
    override fun onAdFailed(view: View?) {
        callback.onFailure(
            com.dorvador.sdk.mediation.AdError(
                306,
                "Ad Failed to render"
            )
        )
    }

    override fun onAdOpen(view: View?) {}

    override fun onAdClosed(view: View?) {}

    override fun onAdClicked(view: View?) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdLeftApplication(view: View?) {}

    /**
     * Forwards the Amazon impression signal, as onAdClicked does for clicks.
     */
    override fun onImpressionFired(view: View?) {
        mediationCallback?.onAdImpression()
    }

    fun loadAd() {
        // Example: a null or empty list gives 320x50 under the configured ad unit id, while a list
        // of 300x250 and 728x90 uses 300x250 only.
        val adSizes = configuration.adSize
        val size =
            when {
                !adSizes.isNullOrEmpty() -> adSizes.first()
                else -> MediationAdSize(
                    320,
                    50,
                    configuration.adUnitId
                )
            }

        val adRequest = DTBAdRequest()
        // Only one size is requested, tagged with the configured ad unit id.
        adRequest.setSizes(DTBAdSize(size.width, size.height, configuration.adUnitId))
        adRequest.loadAd(
            DTBAdCallbackImpl(
                size
            )
        )
    }

    private inner class DTBAdCallbackImpl(
        private val adSize: MediationAdSize
    ) : DTBAdCallback {
        /**
         * Bid failures use code 306, the same code as render failures, but carry Amazon's error
         * message instead.
         */
        override fun onFailure(dtbAdErrorInfo: AdError) {
            callback.onFailure(com.dorvador.sdk.mediation.AdError(306, dtbAdErrorInfo.message))
        }

        /**
         * Order matters. The bid price must be set and bannerAd must exist before the render
         * reports success, so eCPM is ready and the loader can read bannerAd.
         */
        override fun onSuccess(dtbAdResponse: DTBAdResponse) {
            adBidPrice = configuration.getECPMFromPricePoints(dtbAdResponse)
            val context = configuration.context
            // Passing the outer object as the listener routes this view's render outcome to
            // onAdLoaded or onAdFailed.
            dtbAdView = DTBAdView(context, this@AmazonDirectUnifiedAd)
            // Width and height go through dpToPx and the view is centered inside the wrapper.
            dtbAdView?.layoutParams = FrameLayout.LayoutParams(
                context.dpToPx(adSize.width),
                context.dpToPx(adSize.height),
                Gravity.CENTER
            )
            mWrappedAdView = FrameLayout(context)
            mWrappedAdView?.addView(dtbAdView)
            // Rendering starts here and finishes asynchronously, so bannerAd below is already set
            // when onAdLoaded runs.
            dtbAdView?.fetchAd(SDKUtilities.getBidInfo(dtbAdResponse))
            bannerAd =
                UnifiedBannerAd(
                    configuration = configuration,
                    wrappedAdView = mWrappedAdView
                )
        }
    }

    inner class UnifiedBannerAd(
        private val configuration: MediationAdConfiguration,
        private val wrappedAdView: FrameLayout?
    ) : MediationBannerAd {
        override val adType: AdType = AdType.UNIFIED
        override val sdk: SDK = SDK.AMAZON_DIRECT
        /**
         * ttl and eCPM are read once from configuration when this object is built.
         */
        override val ttl: Long = configuration.ttl
        override val eCPM: Double? = configuration.eCPM
        /**
         * Reads and writes the outer ad's field, so both objects always see the same callback.
         */
        override var mediationCallback: MediationCallback?
            get() = this@AmazonDirectUnifiedAd.mediationCallback
            set(value) {
                this@AmazonDirectUnifiedAd.mediationCallback = value
            }

        override fun getView(): View? = wrappedAdView

        override fun destroy() {
            // Detaches the Amazon view from the wrapper without destroying it; the outer destroy()
            // does that.
            wrappedAdView?.removeAllViews()
        }
    }
}
