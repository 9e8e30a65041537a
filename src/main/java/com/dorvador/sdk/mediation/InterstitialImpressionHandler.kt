/*
 * Handles an interstitial impression. It calls the manager's cacheAdAfterAdImpression for the same
 * request, then logs AD_IMPRESSION.
 */
package com.dorvador.sdk.mediation

internal class InterstitialImpressionHandler(
    private val manager: DorvaDorMediationManager,
    private val adRequest: AdRequestConfiguration,
    private val configuration: MediationAdConfiguration
) : Function0<Unit> {
    override fun invoke() {
        // Runs before logging. It is keyed by the same request object that keys listenersMap.
        manager.cacheAdAfterAdImpression(adRequest)
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                reqId = configuration.reqId,
                eventType = EventType.AD_IMPRESSION,
                mutableMapOf(),
                AdType.INTERSTITIAL.name,
                placementId = configuration.placement.id,
                adUnitId = configuration.adUnitId,
                sdkName = configuration.sdk_name.name
            )
        )
    }
}
