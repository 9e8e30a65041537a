/*
 * Loads a banner in two stages. First an Amazon bid is made for the first configured size. When
 * that bid succeeds and mmPartner is "GAM", an Ad Manager banner is requested carrying the bid's
 * targeting plus any custom targeting; if the bid fails, loading passes to a new GAMBannerAd with
 * the same configuration and callback. On Ad Manager load, the stored MediationCallback returned
 * by callback.onSuccess receives later clicks and impressions, and the eCPM is fixed from
 * price-point matching. The AdManagerAdView is the view callers get and is released in destroy().
 */
package com.dorvador.sdk.mediation.amazon

import android.view.View
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdmobErrorReporter
import com.dorvador.sdk.mediation.gam.GAMBannerAd
import com.amazon.device.ads.DTBAdBannerListener
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.DTBAdUtil
import com.amazon.device.ads.DTBAdView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView

class AmazonBannerAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
) : MediationBannerAd, DTBAdBannerListener {
    /**
     * Set nowhere in this class, so destroy() has nothing of it to release; adManagerAdView is
     * destroyed there.
     */
    private var dtbAdView: DTBAdView? = null
    /**
     * Null until the Ad Manager banner loads; eCPM exposes it, so eCPM is null before then.
     */
    private var adBidPrice: Double? = null
    /**
     * Null until callback.onSuccess returns, so clicks or impressions reported earlier are dropped
     * by the safe calls.
     */
    override var mediationCallback: MediationCallback? = null

    @Suppress("DEPRECATION")
    private var adManagerAdView: AdManagerAdView? = null

    private fun createGamRequest(dtbAdResponse: DTBAdResponse) {
        // Created only after a successful Amazon bid, so getView returns null before that point.
        adManagerAdView = AdManagerAdView(configuration.context)
        // The builder starts with the targeting taken from the Amazon bid response; custom
        // key/value pairs are added on top of it.
        val builder = DTBAdUtil.createAdManagerAdRequestBuilder(dtbAdResponse)
        val customTargetingValues = configuration.customTargetingValues
        customTargetingValues?.forEach {
            builder.addCustomTargeting(it.key, it.value)
        }
        val adManagerAdRequest = builder.build()
        val adListener = object : AdListener() {
            override fun onAdClicked() {
                mediationCallback?.onAdClicked()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                // An Ad Manager load failure is reported as code 306 with Google's error message.
                callback.onFailure(AdError(306, error.message))
            }

            override fun onAdImpression() {
                mediationCallback?.onAdImpression()
            }

            override fun onAdLoaded() {
                // The price is computed only once the Ad Manager banner has loaded, from the same
                // bid response that fed the request.
                adBidPrice = configuration.getECPMFromPricePoints(dtbAdResponse)
                mediationCallback = callback.onSuccess(this@AmazonBannerAd)
            }
        }
        // All configured sizes go to Ad Manager, while the Amazon bid used only the first. The !!
        // relies on adSize still being non-null, as loadAd found it.
        adManagerAdView?.setAdSizes(*configuration.adSize?.map {
            AdSize(it.width, it.height)
        }!!.toTypedArray())
        adManagerAdView?.adUnitId = configuration.adUnitId
        adManagerAdView?.adListener = adListener

        // The listener is attached before loading starts so that no load event is missed.
        adManagerAdView?.loadAd(adManagerAdRequest)
    }

    override fun destroy() {
        dtbAdView?.destroy()
        adManagerAdView?.destroy()
        // Clearing the field makes getView return null after destroy.
        adManagerAdView = null
    }

    override val adType: AdType
        get() = AdType.BANNER
    override val eCPM: Double?
        get() = adBidPrice


    override val sdk: SDK
        get() = SDK.AMAZON
    override val ttl: Long
        get() = configuration.ttl
    override fun getView(): View? {
        return adManagerAdView
    }

    fun loadAd() {
        // Only the first size is bid on: for sizes [320x50, 300x250] the Amazon request asks for
        // 320x50 alone.
        val adSize = configuration.adSize?.firstOrNull()
        if (adSize != null) {

            val dtbAdRequest = DTBAdRequest()
            dtbAdRequest.setSizes(
                DTBAdSize(
                    adSize.width,
                    adSize.height,
                    adSize.id
                )
            )
            dtbAdRequest.loadAd(object : DTBAdCallback {
                override fun onFailure(adError: com.amazon.device.ads.AdError) {
                    // A failed Amazon bid falls back to a plain GAM banner load that is handed the
                    // same callback.
                    GAMBannerAd(configuration, callback).loadAd()
                }

                override fun onSuccess(adResponse: DTBAdResponse) {
                    // The match is exact and case-sensitive, so "gam" or a null partner ends in
                    // error 305.
                    when (configuration.mmPartner) {
                        "GAM" -> createGamRequest(adResponse)
                        else -> {
                            AdmobErrorReporter.reportFailure(
                                305,
                                "Bidder partner undefined or unsupported",
                                callback
                            )
                        }
                    }
                }
            })
        } else {
            // Reached when adSize is null or empty, so no Amazon request is made.
            AdmobErrorReporter.reportFailure(304, "Ad sizes absent", callback)
        }
    }

    /**
     * Of the DTBAdBannerListener callbacks, only clicks and impressions are forwarded; the rest do
     * nothing.
     */
    override fun onAdClicked(view: View) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdClosed(view: View) {
        // do nothing
    }

    override fun onAdFailed(view: View) {
        // do nothing
    }

    override fun onAdLeftApplication(view: View) {
        // do nothing
    }

    override fun onAdLoaded(view: View) {
        // do nothing
    }

    override fun onAdOpen(view: View) {
        // do nothing
    }

    override fun onImpressionFired(view: View) {
        mediationCallback?.onAdImpression()
    }

}
