package com.dorvador.sdk.mediation.admob

import android.view.View
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.dorvador.DSPBranding

/**
 * Exposes a MediationNativeAdMapper as a MediationNativeAd; every asset getter reads the mapper on
 * each call, so later mapper changes show through.
 */
internal class AdMobNativeAd(
    private val mapper: MediationNativeAdMapper,
    private val expiry: Long
) : MediationNativeAd() {

    /**
     * The value passed as expiry is returned as ttl unchanged.
     */
    override val ttl: Long
        get() = expiry
    override fun destroy() {
        mapper.destroy()
    }

    /**
     * Always null here; events go through the callback stored by setMediationCallback instead.
     */
    override val mediationCallback: MediationCallback?
        get() = null

    override val landingUrl: String?
        get() = null

    override val adType: AdType
        get() = AdType.NATIVE

    override val sdk: SDK
        get() = SDK.ADMOB

    override val logo: String?
        get() = mapper.logo

    override val advertiser: String?
        get() = mapper.advertiser

    override val headLine: String?
        get() = mapper.headLine

    override val body: String?
        get() = mapper.body

    override val callToAction: String?
        get() = mapper.callToAction

    override val mediaView: View?
        get() = mapper.mediaView

    override val overrideClickHandling: Boolean
        get() = mapper.overrideClickHandling

    override val overrideImpressionHandling: Boolean
        get() = mapper.overrideImpressionHandling

    override val imageURL: String?
        get() = mapper.imageURL

    override val eCPM: Double?
        get() = mapper.eCPM

    override val dspBranding: DSPBranding?
        get() = mapper.dspBranding

    override val starRating: Double?
        get() = mapper.starRating

    override fun setMediationCallback(value: MediationCallback?) {
        mapper.setMediationCallBack(value)
    }

    /**
     * Runs the base tracking first, then the mapper's, which rebinds the views into the ad view.
     */
    override fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) {
        super.trackViews(view, iconView, viewMap)
        mapper.trackViews(view, iconView, viewMap)
    }

}
