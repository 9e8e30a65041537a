/*
 * The native counterpart of the interstitial impression handler: it triggers caching for the
 * request, then logs AD_IMPRESSION.
 */
package com.dorvador.sdk.mediation

internal class NativeImpressionHandler(
    private val manager: DorvaDorMediationManager,
    private val adRequest: AdRequestConfiguration,
    private val configuration: MediationAdConfiguration
) : Function0<Unit> {
    override fun invoke() {
        // Both steps run on every invoke, so an impression reported more than once repeats both
        // the caching call and the event.
        manager.cacheAdAfterAdImpression(adRequest)
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                reqId = configuration.reqId,
                eventType = EventType.AD_IMPRESSION,
                mutableMapOf(),
                AdType.NATIVE.name,
                placementId = configuration.placement.id,
                adUnitId = configuration.adUnitId,
                sdkName = configuration.sdk_name.name
            )
        )
    }
}
