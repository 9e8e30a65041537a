/*
 * A no-argument callback that logs an AD_CLICKED event for its configuration and ad type whenever
 * it is invoked.
 */
package com.dorvador.sdk.mediation

internal class AdClickedAction(
    private val manager: DorvaDorMediationManager,
    private val configuration: MediationAdConfiguration,
    private val type: AdType
) : Function0<Unit> {

    override fun invoke() {
        manager.logAdEvent(configuration, EventType.AD_CLICKED, type)
    }

}
