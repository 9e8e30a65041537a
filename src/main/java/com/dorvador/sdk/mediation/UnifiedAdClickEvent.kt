/*
 * Logs an AD_CLICKED event with an empty parameter map for a unified ad, using the ad's own adType
 * and SDK name.
 */
package com.dorvador.sdk.mediation

class UnifiedAdClickEvent(
    val ad: Ad,
    val manager: DorvaDorMediationManager,
    val entry: CacheEntry,
    val placement: Placement,
    val reqId: String
) : () -> Unit {
    override fun invoke() {
        // The ad must be a MediationUnifiedAd, or the cast throws ClassCastException.
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                reqId,
                EventType.AD_CLICKED,
                buildMap<String, String> {},
                (ad as MediationUnifiedAd).adType.name,
                placement.id,
                entry.adUnitId,
                ad.sdk.name
            )
        )
    }
}
