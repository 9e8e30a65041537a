/*
 * Runs when a rewarded interstitial is shown. For every SDK except AppLovin it first calls the
 * manager's cacheAdAfterAdImpression with the request, then logs an AD_IMPRESSION event through
 * AdLogger.
 */
package com.dorvador.sdk.mediation

class RewardedInterstitialImpressionAction(
    private val ad: MediationRewardedAd,
    private val manager: DorvaDorMediationManager,
    private val adRequest: AdRequestConfiguration,
    private val configuration: MediationAdConfiguration
) : () -> Unit {

    override fun invoke() {
        // AppLovin ads are cached by RewardedInterstitialCacheAction instead
        if (ad.sdk != SDK.APPLOVIN) {
            manager.cacheAdAfterAdImpression(adRequest)
        }
        // The impression event is logged for every SDK, AppLovin included.
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_IMPRESSION,
            AdType.REWARDED_INTERSTITIAL,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name
        )
    }
}
