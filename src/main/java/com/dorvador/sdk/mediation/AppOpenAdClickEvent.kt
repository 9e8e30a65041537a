/*
 * Logs an AD_CLICKED analytics event with an empty parameter map for an app open ad, and runs as a
 * no-argument function.
 */
package com.dorvador.sdk.mediation

class AppOpenAdClickEvent(
    val ad: Ad,
    val manager: DorvaDorMediationManager,
    val entry: CacheEntry,
    val placement: Placement,
    val reqId: String
) : () -> Unit {
    override fun invoke() {
        // The ad must be a MediationAppOpenAd, or the cast throws ClassCastException.
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                reqId,
                EventType.AD_CLICKED,
                buildMap<String, String> {},
                (ad as MediationAppOpenAd).adType.name,
                placement.id,
                entry.adUnitId,
                ad.sdk.name
            )
        )
    }
}
