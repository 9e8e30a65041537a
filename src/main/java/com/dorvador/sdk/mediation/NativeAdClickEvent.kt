/*
 * Logs an AD_CLICKED event for a native ad, adding its headline and body, each cut to 100
 * characters, as event parameters.
 */
package com.dorvador.sdk.mediation

class NativeAdClickEvent(
    val ad: Ad,
    val manager: DorvaDorMediationManager,
    val entry: CacheEntry,
    val placement: Placement,
    val reqId: String
) : () -> Unit {
    override fun invoke() {
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                reqId,
                EventType.AD_CLICKED,
                buildMap<String, String> {
                    val nativeAd = ad as MediationNativeAd
                    // If the headline is null, the safe calls yield null, and toString turns that
                    // into the text "null". A 200-character headline is logged as its first 100
                    // characters.
                    put("headline", nativeAd.getHeadLine()?.take(100).toString())
                    // The body follows the same null and length rules as the headline.
                    put("body", nativeAd.getBody()?.take(100).toString())
                },
                (ad as MediationNativeAd).adType.name,
                placement.id,
                entry.adUnitId,
                ad.sdk.name
            ))
    }
}
