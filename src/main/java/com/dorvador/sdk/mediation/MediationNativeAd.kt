/*
 * Declares the native ad that adapters must extend. Abstract getters supply its assets, its
 * branding and whether impression and click handling are overridden. The tracking, click and
 * impression hooks do nothing by default.
 */
package com.dorvador.sdk.mediation

import android.view.View
import com.dorvador.sdk.mediation.dorvador.DSPBranding

/**
 * [MediationNativeAd] class to be extended by adapters handling Native ad events.
 */
abstract class MediationNativeAd : Ad {

    /**
     * Nullable, so an implementation may hold no callback at all.
     */
    abstract var mediationCallback: MediationCallback?

    abstract fun getLogo(): String?

    abstract fun getHeadLine(): String?

    abstract fun getBody(): String?

    abstract fun getAdvertiser(): String?

    abstract fun getStarRating(): Double?

    abstract fun getCallToAction(): String?

    abstract fun getImageURL(): String?

    abstract fun getMediaView(): View?

    abstract fun getLandingUrl(): String?

    abstract fun getOverrideImpressionHandling(): Boolean

    abstract fun getOverrideClickHandling(): Boolean

    abstract fun getDspBranding(): DSPBranding?

    open fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) {}

    /**
     * Empty by default, so a subclass that does not override it ignores the call.
     */
    open fun recordClicks() {}

    open fun recordImpression() {}

}
