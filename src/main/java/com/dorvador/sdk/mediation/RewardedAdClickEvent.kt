/*
 * Logs an AD_CLICKED event with no extra parameters for a rewarded ad when invoked.
 */
package com.dorvador.sdk.mediation

class RewardedAdClickEvent(
    val ad: Ad,
    val manager: DorvaDorMediationManager,
    val entry: CacheEntry,
    val placement: Placement,
    val reqId: String
) : () -> Unit {
    override fun invoke() {
        // The ad must be a MediationRewardedAd, or the cast throws ClassCastException.
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                reqId,
                EventType.AD_CLICKED,
                buildMap<String, String> {},
                (ad as MediationRewardedAd).adType.name,
                placement.id,
                entry.adUnitId,
                ad.sdk.name
            )
        )
    }
}
