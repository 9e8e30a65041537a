/*
 * Requests an Amazon display bid for the first configured ad size and hands the result to a GAM
 * unified loader, which reports to the same load callback. When the bid succeeds and the partner
 * is "GAM", the bid's parameters are merged into the GAM targeting. When the bid fails, GAM is
 * asked to load with the configuration unchanged. An unsupported partner is reported as failure
 * code 305 and a missing size as 304. Construct the loader, then call loadUnifiedAd.
 */
package com.dorvador.sdk.mediation.amazon

import android.view.View
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.MediationUnifiedAd
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdmobErrorReporter
import com.dorvador.sdk.mediation.gam.GAMUnifiedAdLoader
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdBannerListener
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize

class AmazonUnifiedAdLoader(
    private val configuration: MediationAdConfiguration,
    private val unifiedAdCallback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
) : MediationUnifiedAd,
    DTBAdBannerListener {

    /**
     * Only the first adSize entry is requested. A null or empty list fails with code 304 before
     * any network request is made.
     */
    fun loadUnifiedAd() {
        val size = configuration.adSize?.firstOrNull()
        if (size != null) {
            val adLoader = DTBAdRequest()
            adLoader.setSizes(DTBAdSize(size.width, size.height, size.id))
            val bidCallback =
                object : DTBAdCallback {
                    override fun onSuccess(response: DTBAdResponse) {
                        // The partner is matched by exact string, so any other spelling, such as
                        // "gam", or a null value takes the 305 branch.
                        when (configuration.mmPartner) {
                            "GAM" -> {
                                createGamRequest(response)
                            }
                            else -> {
                                AdmobErrorReporter.reportFailure(
                                    305,
                                    "Bidder partner undefined or unsupported",
                                    unifiedAdCallback
                                )
                            }
                        }
                    }

                    // A failed bid is not reported as a failure. The same callback instead gets a
                    // plain GAM load without Amazon keys, so a fill can still arrive.
                    override fun onFailure(error: AdError) {
                        GAMUnifiedAdLoader(
                            configuration,
                            unifiedAdCallback
                        ).loadUnifiedAd()
                    }
                }
            adLoader.loadAd(bidCallback)
        } else AdmobErrorReporter.reportFailure(304, "Ad sizes absent", unifiedAdCallback)
    }

    private fun createGamRequest(response: DTBAdResponse) {
        // Keys are added to a copy of the targeting map that GAM is asked to load with, so GAM sees
        // them; if adTargeting is null the bid is silently not forwarded.
        val adTargeting = configuration.adTargeting?.toMutableMap<String, String?>()?.also {
            // Each parameter arrives as a list and only its first element is kept; a missing key
            // is left out.
            it["amzn_b"] = response.defaultDisplayAdsRequestCustomParams["amzn_b"]?.get(0)
            it["amzn_h"] = response.defaultDisplayAdsRequestCustomParams["amzn_h"]?.get(0)
            it["amznslots"] = response.defaultDisplayAdsRequestCustomParams["amznslots"]?.get(0)
            it["amznp"] = response.defaultDisplayAdsRequestCustomParams["amznp"]?.get(0)
        }
        // The filter removes the null values put in for keys the response lacked, which makes the
        // cast to non-null values hold. A null adTargeting stays null in the copy.
        @Suppress("UNCHECKED_CAST")
        val targeted = configuration.copy(adTargeting = adTargeting?.filterValues { it != null } as Map<String, String>?)
        // The copy keeps every other configuration field, so GAM loads the same unit and reports
        // to the same callback.
        GAMUnifiedAdLoader(targeted, unifiedAdCallback).loadUnifiedAd()
    }

    /**
     * The ttl is taken from the configuration and not from the bid.
     */
    override val ttl: Long
        get() = configuration.ttl

    override val adType: AdType
        get() = AdType.UNIFIED

    override val sdk: SDK
        get() = SDK.AMAZON

    /**
     * Reads always return null, and assigned values are discarded.
     */
    override var mediationCallback: MediationCallback?
        get() = null
        set(value) {
        }

    override val nativeAd: MediationNativeAd
        get() = TODO("Not yet implemented")

    override val bannerAd: MediationBannerAd
        get() = TODO("Not yet implemented")

    override val nativeCustomFormatAd: MediationNativeCustomFormatAd
        get() = TODO("Not yet implemented")

    override fun destroy() {
        TODO("Not yet implemented")
    }

    override fun onAdClicked(view: View?) {
        TODO("Not yet implemented")
    }

    override fun onAdClosed(view: View?) {
        TODO("Not yet implemented")
    }

    override fun onAdFailed(view: View?) {
        TODO("Not yet implemented")
    }

    override fun onAdLoaded(view: View?) {
        TODO("Not yet implemented")
    }

    override fun onAdOpen(view: View?) {
        TODO("Not yet implemented")
    }

    override fun onImpressionFired(view: View?) {
        TODO("Not yet implemented")
    }

    override fun onAdLeftApplication(view: View?) {
        TODO("Not yet implemented")
    }
}
