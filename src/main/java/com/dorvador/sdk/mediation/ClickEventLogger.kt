/*
 * Callable that, when invoked, logs one AD_CLICKED analytics event for a rewarded ad, using the
 * request id, placement, ad unit and SDK name from the configuration.
 */
package com.dorvador.sdk.mediation

internal class ClickEventLogger(private val manager: DorvaDorMediationManager, private val configuration: MediationAdConfiguration):
    () -> Unit {
    override fun invoke() {
        manager.analytics.logEvent(manager.analyticsHelper.createEvent(reqId = configuration.reqId,
            eventType = EventType.AD_CLICKED,
            mutableMapOf(),
            adType = AdType.REWARDED.name,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name.name))
    }
}
