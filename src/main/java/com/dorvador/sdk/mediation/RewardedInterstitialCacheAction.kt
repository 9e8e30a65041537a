package com.dorvador.sdk.mediation

/**
 * Counterpart to the impression action: only AppLovin ads trigger caching here, so each ad is
 * cached once.
 */
class RewardedInterstitialCacheAction(
    private val ad: MediationRewardedAd,
    private val manager: DorvaDorMediationManager,
    private val adRequest: AdRequestConfiguration
) : () -> Unit {

    override fun invoke() {
        // Only AppLovin ads are cached here; others are cached on impression
        if (ad.sdk == SDK.APPLOVIN) {
            manager.cacheAdAfterAdImpression(adRequest)
        }
    }
}
