/*
 * Logs an AD_CLICKED event for a unified ad that wraps a native ad. The type is always reported as
 * NATIVE, and the headline and body are taken from the wrapped nativeAd.
 */
package com.dorvador.sdk.mediation

class UnifiedNativeAdClickEvent(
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
                    // The cast throws ClassCastException if ad is not a MediationUnifiedAd. A
                    // 300-character headline is logged as its first 100 characters.
                    val nativeAd = ad as MediationUnifiedAd
                    // Logs an empty string if nativeAd or its headline is null. The same
                    // holds for the body.
                    put("headline", nativeAd.nativeAd?.getHeadLine()?.take(100) ?: "")
                    put("body", nativeAd.nativeAd?.getBody()?.take(100) ?: "")
                },
                AdType.NATIVE.name,
                placement.id,
                entry.adUnitId,
                (ad as MediationUnifiedAd).sdk.name
            )
        )
    }
}
