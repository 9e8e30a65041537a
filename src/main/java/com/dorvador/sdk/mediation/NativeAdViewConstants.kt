/*
 * String constants for native ad widget names, each prefixed WIDGET_.
 */
package com.dorvador.sdk.mediation

object NativeAdViewConstants {
    const val WIDGET_ICON = "icon"
    const val WIDGET_HEADLINE = "headline"
    const val WIDGET_ADVERTISER = "advertiser"
    const val WIDGET_BODY = "body"
    const val WIDGET_CTA = "cta"
}
