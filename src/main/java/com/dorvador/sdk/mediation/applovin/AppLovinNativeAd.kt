package com.dorvador.sdk.mediation.applovin

import android.view.View
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.dorvador.DSPBranding

/**
 * Thin wrapper over a mapper. Content, views and tracking all come from mapper, and the lifetime
 * is the expiry given at construction.
 */
class AppLovinNativeAd(
    private val mapper: MediationNativeAdMapper, private val expiry: Long
) : MediationNativeAd() {

    override fun getSdk(): SDK {
        return SDK.APPLOVIN
    }

    override fun getAdType(): AdType {
        return AdType.NATIVE
    }

    override fun destroy() {
        mapper.destroy()
    }

    override fun getAdvertiser(): String? {
        return mapper.advertiser
    }

    override fun getBody(): String? {
        return mapper.body
    }

    override fun getCallToAction(): String? {
        return mapper.callToAction
    }

    override fun getDspBranding(): DSPBranding? {
        return mapper.dspBranding
    }

    override fun getHeadLine(): String? {
        return mapper.headLine
    }

    override fun getImageURL(): String? {
        return mapper.getImageURL()
    }

    /**
     * Always null here. No landing URL is exposed through this wrapper.
     */
    override fun getLandingUrl(): String? {
        return null
    }

    override fun getLogo(): String? {
        return mapper.getLogo()
    }

    override fun getMediaView(): View? {
        return mapper.getMediaView()
    }

    /**
     * Always null. The callback is passed on to the mapper in setMediationCallback and is not kept
     * here, so reading it back through this object yields nothing.
     */
    override fun getMediationCallback(): MediationCallback? {
        return null
    }

    override fun getOverrideClickHandling(): Boolean {
        return mapper.overrideClickHandling
    }

    override fun getOverrideImpressionHandling(): Boolean {
        return mapper.overrideImpressionHandling
    }

    override fun getStarRating(): Double? {
        return mapper.getStarRating()
    }

    override fun getTtl(): Long {
        return expiry
    }

    override fun setMediationCallback(value: MediationCallback?) {
        mapper.setMediationCallBack(value)
    }

    /**
     * Base tracking runs first. The mapper then registers the same views, icon and view map with
     * its own tracking.
     */
    override fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) {
        super.trackViews(view, iconView, viewMap)
        mapper.trackViews(view, iconView, viewMap)
    }
}
