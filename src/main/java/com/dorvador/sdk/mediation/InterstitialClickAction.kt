/*
 * A no-argument callback that logs an AD_CLICKED event for an interstitial. The event is tagged
 * with the request id, placement id, cached ad unit id and the ad's SDK name.
 */
package com.dorvador.sdk.mediation

class InterstitialClickAction(
    private val ad: Ad,
    private val manager: DorvaDorMediationManager,
    private val entry: CacheEntry,
    private val placement: Placement,
    private val reqId: String,
) : () -> Unit {

    override fun invoke() {
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                reqId,
                eventType = EventType.AD_CLICKED,
                mutableMapOf(),
                adType = (ad as MediationInterstitialAd).adType.name,
                placementId = placement.id,
                adUnitId = entry.adUnitId,
                ad.sdk.name
            )
        )
    }
}
