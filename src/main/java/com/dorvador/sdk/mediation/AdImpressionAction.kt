/*
 * A no-argument callback run on an ad impression: it first has the manager cache an ad for the
 * request, then logs an AD_IMPRESSION event.
 */
package com.dorvador.sdk.mediation

internal class AdImpressionAction(
    private val manager: DorvaDorMediationManager,
    private val adRequest: AdRequestConfiguration,
    private val configuration: MediationAdConfiguration,
    private val type: AdType,
) : Function0<Unit> {

    override fun invoke() {
        manager.cacheAdAfterAdImpression(adRequest)
        manager.logAdEvent(configuration, EventType.AD_IMPRESSION, type)
    }
}
