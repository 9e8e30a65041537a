/*
 * Logs an AD_CLICKED event for a unified ad that wraps a native custom format ad. The type is
 * always reported as NATIVE_CUSTOM, whatever the ad's own adType is.
 */
package com.dorvador.sdk.mediation

class UnifiedCustomFormatAdClickEvent(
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
                    val nativeAd = ad as MediationUnifiedAd
                    // When nativeCustomFormatAd is null, the safe call yields null, and toString
                    // logs it as "null". A longer headline is cut to its first 100 characters.
                    put("headline", nativeAd.nativeCustomFormatAd?.getText("Headline").toString().take(100))
                    // The body follows the same null and length rules as the headline.
                    put("body", nativeAd.nativeCustomFormatAd?.getText("Body").toString().take(100))
                },
                AdType.NATIVE_CUSTOM.name,
                placement.id,
                entry.adUnitId,
                (ad as MediationUnifiedAd).sdk.name
            )
        )
    }
}
