/*
 * On a unified ad impression, this calls the manager's cacheAdAfterAdImpression for the request
 * and then logs an AD_IMPRESSION event through the manager's analytics.
 */
package com.dorvador.sdk.mediation

class UnifiedImpressionAction(
    private val manager: DorvaDorMediationManager,
    private val adRequest: AdRequestConfiguration,
    private val configuration: MediationAdConfiguration
) : () -> Unit {

    override fun invoke() {
        // Unlike the rewarded interstitial actions, this caching step runs for every SDK.
        manager.cacheAdAfterAdImpression(adRequest)
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                reqId = configuration.reqId,
                eventType = EventType.AD_IMPRESSION,
                mutableMapOf(),
                adType = AdType.UNIFIED.name,
                placementId = configuration.placement.id,
                adUnitId = configuration.adUnitId,
                sdkName = configuration.sdk_name.name
            )
        )
    }
}
