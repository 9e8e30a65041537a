/*
 * Presents a MediationNativeAdMapper as a DORVADOR native ad. Each content getter, eCPM and
 * destroy pass straight to the mapper, and ttl is the expiry given at construction. For clicks,
 * impressions and view tracking, the base class handling runs first and the mapper's runs after.
 */
package com.dorvador.sdk.mediation.dorvador

import android.view.View
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.SDK

internal class DorvaDorNativeAd(
    private val mapper: MediationNativeAdMapper,
    private val expiry: Long
) : MediationNativeAd() {
    override fun destroy() = mapper.destroy()

    override val adType: AdType
        get() = AdType.NATIVE

    override fun getAdvertiser(): String? = mapper.advertiser

    override fun getBody(): String? = mapper.body
    override fun getCallToAction(): String? = mapper.callToAction

    override fun getDspBranding(): DSPBranding? = mapper.dspBranding

    override val eCPM: Double?
        get() = mapper.eCPM

    override fun getHeadLine(): String? = mapper.headLine

    override fun getImageURL(): String? = mapper.imageURL

    override fun getLandingUrl(): String? = mapper.landingUrl

    override fun getLogo(): String? = mapper.logo

    override fun getMediaView(): View? = mapper.mediaView

    /**
     * Writes go to the mapper through setMediationCallBack, while reads always return null, so the
     * callback cannot be read back from this object.
     */
    override var mediationCallback: MediationCallback?
        get() = null
        set(value) {
            mapper.setMediationCallBack(value)
        }

    override fun getOverrideClickHandling(): Boolean = mapper.overrideClickHandling

    override fun getOverrideImpressionHandling(): Boolean = mapper.overrideImpressionHandling

    override val sdk: SDK
        get() = SDK.DORVADOR

    override fun getStarRating(): Double? = mapper.starRating

    override val ttl: Long
        get() = expiry

    /**
     * The base class records first, then the mapper; impressions and trackViews below follow the
     * same order.
     */
    override fun recordClicks() {
        super.recordClicks()
        mapper.recordClicks()
    }

    override fun recordImpression() {
        super.recordImpression()
        mapper.recordImpression()
    }

    override fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) {
        super.trackViews(view, iconView, viewMap)
        mapper.trackViews(view, iconView, viewMap)
    }
}
