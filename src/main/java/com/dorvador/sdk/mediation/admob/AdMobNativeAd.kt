/*
 * Exposes a loaded native ad as a MediationNativeAd by reading every asset, flag and eCPM from a
 * MediationNativeAdMapper. Destruction, view tracking and the mediation callback are also handed
 * to the mapper. Only ttl comes from elsewhere, the expiry passed in.
 */
package com.dorvador.sdk.mediation.admob

import android.view.View
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.dorvador.DSPBranding

internal class AdMobNativeAd(
    private val mapper: MediationNativeAdMapper,
    private val expiry: Long
) : MediationNativeAd() {

    override val ttl: Long
        get() = expiry
    override fun destroy() {
        mapper.destroy()
    }

    /**
     * Assigning a callback passes it to the mapper for event delivery; the getter returns null
     * whatever was assigned.
     */
    override var mediationCallback: MediationCallback?
        get() = null
        set(value) {
            mapper.setMediationCallBack(value)
        }

    override fun getLandingUrl(): String? = null

    override val adType: AdType
        get() = AdType.NATIVE

    override val sdk: SDK
        get() = SDK.ADMOB

    override fun getLogo(): String? = mapper.logo

    override fun getAdvertiser(): String? = mapper.advertiser

    override fun getHeadLine(): String? = mapper.headLine

    override fun getBody(): String? = mapper.body

    override fun getCallToAction(): String? = mapper.callToAction

    override fun getMediaView(): View? = mapper.mediaView

    /**
     * Returns whatever the mapper holds; AdMobMapper sets click handling to true and leaves
     * impression handling at the mapper's default.
     */
    override fun getOverrideClickHandling(): Boolean = mapper.overrideClickHandling

    override fun getOverrideImpressionHandling(): Boolean = mapper.overrideImpressionHandling

    override fun getImageURL(): String? = mapper.imageURL

    override val eCPM: Double?
        get() = mapper.eCPM

    override fun getDspBranding(): DSPBranding? = mapper.dspBranding

    override fun getStarRating(): Double? = mapper.starRating

    /**
     * Runs the base tracking first, then lets the mapper attach the views to the SDK's native ad
     * view.
     */
    override fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) {
        super.trackViews(view, iconView, viewMap)
        mapper.trackViews(view, iconView, viewMap)
    }

}
