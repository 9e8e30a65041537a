/*
 * Logs an AD_CLICKED event for an interstitial, tagged with the configuration's request id,
 * placement, ad unit and SDK name.
 */
package com.dorvador.sdk.mediation

/**
 * Implemented as Function0 so it can be handed to InterstitialAdListenerReceiver as a no-argument
 * hook.
 */
internal class InterstitialClickLogger(
    private val manager: DorvaDorMediationManager,
    private val configuration: MediationAdConfiguration
) : Function0<Unit> {
    override fun invoke() {
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                reqId = configuration.reqId,
                eventType = EventType.AD_CLICKED,
                mutableMapOf(),
                AdType.INTERSTITIAL.name,
                placementId = configuration.placement.id,
                adUnitId = configuration.adUnitId,
                sdkName = configuration.sdk_name.name
            )
        )
    }
}
