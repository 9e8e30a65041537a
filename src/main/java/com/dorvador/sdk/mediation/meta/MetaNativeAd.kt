/*
 * Presents a MediationNativeAdMapper as a MediationNativeAd. Each content getter forwards to the
 * mapper except getLandingUrl, which always returns null. The ttl comes from the expiry given at
 * construction rather than from a configuration. mediationCallback can only be written: setting it
 * passes the value to the mapper, while reading it always yields null. trackViews runs the base
 * class's tracking before the mapper's.
 */
package com.dorvador.sdk.mediation.meta

import android.view.View

import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.dorvador.DSPBranding

class MetaNativeAd(private val mapper: MediationNativeAdMapper, private val expiry: Long): MediationNativeAd() {
    override fun destroy() {
        // Cleanup is left entirely to the mapper.
        mapper.destroy()
    }

    override val adType: AdType
        get() = AdType.NATIVE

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

    /**
     * Always null, because the callback is stored only in the mapper, so reading it back here
     * gives nothing.
     */
    override var mediationCallback: MediationCallback?
        get() = null
        set(value) {
            mapper.setMediationCallBack(value)
        }

    override fun getMediaView(): View? {
        return mapper.mediaView
    }

    override fun getOverrideClickHandling(): Boolean {
        return mapper.overrideClickHandling
    }

    override fun getOverrideImpressionHandling(): Boolean {
        return mapper.overrideImpressionHandling
    }

    override val sdk: SDK
        get() = SDK.META

    override fun getStarRating(): Double? {
        return mapper.starRating
    }

    override val ttl: Long
        get() = expiry


    override fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) {
        // The base class tracks the views first, then the mapper receives the same view, icon and
        // view map.
        super.trackViews(view, iconView, viewMap)
        mapper.trackViews(view, iconView, viewMap)
    }
}
