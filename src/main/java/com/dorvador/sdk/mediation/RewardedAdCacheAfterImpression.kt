/*
 * Calls cacheAdAfterAdImpression only for AppLovin rewarded ads, which RewardedAdImpressionEvent
 * skips, so running both for one ad caches it once.
 */
package com.dorvador.sdk.mediation

class RewardedAdCacheAfterImpression(
    val ad: Ad,
    val manager: DorvaDorMediationManager,
    val configuration: AdRequestConfiguration
): () -> Unit {
    override fun invoke() {
        if ((ad as MediationRewardedAd).sdk == SDK.APPLOVIN) {
            manager.cacheAdAfterAdImpression(configuration)
        }
    }
}
