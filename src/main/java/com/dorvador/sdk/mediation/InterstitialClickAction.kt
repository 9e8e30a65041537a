package com.dorvador.sdk.mediation

/**
 * Logs a click for an interstitial ad.
 */
class InterstitialClickAction(
    private val manager: DorvaDorMediationManager,
    private val eventName: String,
    private val ad: Ad,
    private val placement: Placement,
    private val entry: CacheEntry,
) : () -> Unit {

    override fun invoke() {
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                sdkName = eventName,
                eventType = EventType.AD_CLICKED,
                map = mutableMapOf(),
                adType = (ad as MediationInterstitialAd).adType.name,
                placementId = placement.id,
                adUnitId = entry.adUnitId,
                adPartnerName = (ad as MediationInterstitialAd).sdk.name
            )
        )
    }
}
