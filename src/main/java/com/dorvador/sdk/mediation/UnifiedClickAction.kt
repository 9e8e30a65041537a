/*
 * Logs an AD_CLICKED event for a unified ad through the manager's analytics. The event is built by
 * analyticsHelper from the configuration's request id, placement, ad unit and SDK name, with no
 * extra parameters.
 */
package com.dorvador.sdk.mediation

class UnifiedClickAction(
    private val manager: DorvaDorMediationManager,
    private val configuration: MediationAdConfiguration
) : () -> Unit {

    override fun invoke() {
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                reqId = configuration.reqId,
                eventType = EventType.AD_CLICKED,
                mutableMapOf(),
                adType = AdType.UNIFIED.name,
                placementId = configuration.placement.id,
                adUnitId = configuration.adUnitId,
                sdkName = configuration.sdk_name.name
            )
        )
    }
}
