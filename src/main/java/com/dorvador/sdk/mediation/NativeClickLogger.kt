/*
 * Logs an AD_CLICKED event for a native ad. It adds the ad's headline and body, read when invoked
 * and cut to 100 characters.
 */
package com.dorvador.sdk.mediation

internal class NativeClickLogger(
    private val manager: DorvaDorMediationManager,
    private val configuration: MediationAdConfiguration,
    private val ad: MediationNativeAd
) : Function0<Unit> {
    /**
     * A null headline or body is logged as an empty string.
     */
    override fun invoke() {
        // For example, a 250-character headline is logged as its first 100 characters, and a
        // 40-character body is logged whole.
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                reqId = configuration.reqId,
                eventType = EventType.AD_CLICKED,
                mutableMapOf(
                    "headline" to (ad.getHeadLine()?.take(100) ?: ""),
                    "body" to (ad.getBody()?.take(100) ?: "")
                ),
                AdType.NATIVE.name,
                placementId = configuration.placement.id,
                adUnitId = configuration.adUnitId,
                sdkName = configuration.sdk_name.name
            )
        )
    }
}
