/*
 * Presents an ad already mapped by a MediationNativeAdMapper as a mediation native ad. Content
 * getters, view tracking, destroy and callback registration are all delegated to that mapper. The
 * expiry, the landing URL (always null), the SDK and the ad type are the only values not taken
 * from the mapper.
 */
package com.dorvador.sdk.mediation.gam

import android.view.View
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.dorvador.DSPBranding

internal class GAMNativeAd(
    private val mapper: MediationNativeAdMapper,
    private val expiry: Long
) : MediationNativeAd() {
    /**
     * Read from the mapper once at construction, not on each access.
     */
    override var eCPM: Double? = mapper.eCPM
    override val sdk: SDK = SDK.GAM
    override val adType: AdType = AdType.NATIVE

    override fun getImageURL(): String? = mapper.imageURL
    override fun getAdvertiser(): String? = mapper.advertiser
    override fun getCallToAction(): String? = mapper.callToAction
    override fun getHeadLine(): String? = mapper.headLine
    override fun getBody(): String? = mapper.body
    override fun getLogo(): String? = mapper.logo
    override fun getLandingUrl(): String? = null
    override fun getStarRating(): Double? = mapper.starRating
    override fun getDspBranding(): DSPBranding? = mapper.dspBranding
    override val ttl: Long
        get() = expiry
    override fun getMediaView(): View? = mapper.mediaView
    override fun getOverrideClickHandling(): Boolean = mapper.overrideClickHandling
    override fun getOverrideImpressionHandling(): Boolean = mapper.overrideImpressionHandling

    override fun destroy() {
        mapper.destroy()
    }

    /**
     * The base class tracking runs first, then the mapper's tracking.
     */
    override fun trackViews(
        view: View,
        iconView: View?,
        viewMap: Map<String, View>?
    ) {
        super.trackViews(view, iconView, viewMap)
        mapper.trackViews(view, iconView, viewMap)
    }

    /**
     * Each assignment is forwarded to the mapper through setMediationCallBack.
     */
    override var mediationCallback: MediationCallback? = null
        set(value) {
            mapper.setMediationCallBack(value)
        }

}
