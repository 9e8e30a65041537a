/*
 * Holds native ad assets as mutable properties that subclasses fill in. Subclasses must supply
 * callback wiring and teardown, while the tracking hooks default to doing nothing.
 */
package com.dorvador.sdk.mediation

import android.view.View
import com.dorvador.sdk.mediation.dorvador.DSPBranding

abstract class MediationNativeAdMapper {

    abstract fun setMediationCallBack(callback: MediationCallback?)

    abstract fun destroy()

    open fun recordImpression(){}
    open fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?){}
    open fun recordClicks(){}

    var eCPM: Double? = null
    var headLine: String? = null
    var body: String? = null
    var advertiser: String? = null
    var starRating: Double? = null
    var callToAction: String? = null
    var imageURL: String? = null
    var landingUrl: String? = null
    var logo: String? = null
    var mediaView: View? = null
    /**
     * Both override flags start false until a subclass sets them.
     */
    var overrideImpressionHandling: Boolean = false
    var overrideClickHandling: Boolean = false
    var dspBranding: DSPBranding? = null
}
