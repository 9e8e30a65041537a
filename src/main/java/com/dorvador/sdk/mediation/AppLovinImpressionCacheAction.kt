/*
 * Callable that runs the manager's post-impression caching for the stored request, and only when
 * the rewarded ad comes from AppLovin.
 */
package com.dorvador.sdk.mediation

internal class AppLovinImpressionCacheAction(
            private val ad: MediationRewardedAd,
            private val manager: DorvaDorMediationManager,
            private val adRequest: AdRequestConfiguration): () -> Unit {
    override fun invoke() {
        if (ad.sdk == SDK.APPLOVIN) {
            manager.cacheAdAfterAdImpression(adRequest)
        }
    }
}
