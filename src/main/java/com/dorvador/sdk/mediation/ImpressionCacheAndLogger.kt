/*
 * Callable for a rewarded ad impression: it starts the manager's post-impression caching for ads
 * not from AppLovin, then logs an AD_IMPRESSION event built from the configuration's ids.
 */
package com.dorvador.sdk.mediation

internal class ImpressionCacheAndLogger(private val ad: MediationRewardedAd,
                               private val manager: DorvaDorMediationManager,
                               private val adRequest: AdRequestConfiguration,
                               private val configuration: MediationAdConfiguration): () -> Unit {
    override fun invoke() {
        // AppLovin ads are skipped here because AppLovinImpressionCacheAction runs the same
        // caching call for exactly that case, while the impression event below is logged for every
        // SDK.
        if (ad.sdk != SDK.APPLOVIN) {
            manager.cacheAdAfterAdImpression(adRequest)
        }
        manager.analytics.logEvent(manager.analyticsHelper.createEvent(reqId = configuration.reqId,
            eventType = EventType.AD_IMPRESSION,
            mutableMapOf(),
            adType = AdType.REWARDED.name,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name.name))
    }
}
