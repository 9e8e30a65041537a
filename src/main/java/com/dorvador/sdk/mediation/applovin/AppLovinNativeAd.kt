/*
 * Presents an AppLovin native ad as a MediationNativeAd by delegating to a
 * MediationNativeAdMapper. Text, image, logo, media view, branding, rating and handling flags are
 * read from the mapper on each call, and the landing URL is always null. The TTL is the expiry
 * given at construction, not a configuration value. The mediation callback and view tracking are
 * passed on to the mapper, and destroy releases the mapper.
 */
package com.dorvador.sdk.mediation.applovin

import android.view.View
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.dorvador.DSPBranding

class AppLovinNativeAd(
    private val mapper: MediationNativeAdMapper, private val expiry: Long
) : MediationNativeAd() {

    override val sdk: SDK
        get() = SDK.APPLOVIN

    override val adType: AdType
        get() = AdType.NATIVE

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
        return mapper.imageURL
    }

    override fun getLandingUrl(): String? {
        return null
    }

    override fun getLogo(): String? {
        return mapper.logo
    }

    override fun getMediaView(): View? {
        return mapper.mediaView
    }

    /**
     * Reading this always returns null, even after an assignment. Setting it only forwards the
     * value to mapper.setMediationCallBack, so the mapper is where the callback is kept for event
     * reporting.
     */
    override var mediationCallback: MediationCallback?
        get() = null
        set(value) {
            mapper.setMediationCallBack(value)
        }

    override fun getOverrideClickHandling(): Boolean {
        return mapper.overrideClickHandling
    }

    override fun getOverrideImpressionHandling(): Boolean {
        return mapper.overrideImpressionHandling
    }

    override fun getStarRating(): Double? {
        return mapper.starRating
    }

    override val ttl: Long
        get() = expiry


    /**
     * The base class tracks the views first. After that, the mapper gets the same root view, icon
     * view and view map.
     */
    override fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) {
        super.trackViews(view, iconView, viewMap)
        mapper.trackViews(view, iconView, viewMap)
    }
}
