/*
 * Logs an AD_CLICKED event for a rewarded interstitial through AdLogger, tagged with the
 * configuration's request id, placement, ad unit and SDK name.
 */
package com.dorvador.sdk.mediation

class RewardedInterstitialClickAction(
    private val configuration: MediationAdConfiguration
) : () -> Unit {

    override fun invoke() {
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_CLICKED,
            AdType.REWARDED_INTERSTITIAL,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name
        )
    }
}
