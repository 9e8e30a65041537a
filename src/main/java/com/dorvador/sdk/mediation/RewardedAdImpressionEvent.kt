/*
 * Handles a rewarded ad impression: it always increments the ad unit view count and logs
 * AD_IMPRESSION, but caches only for SDKs other than AppLovin.
 */
package com.dorvador.sdk.mediation

class RewardedAdImpressionEvent(
    val ad: Ad,
    val cacheMap: AdCacheMap,
    val configuration: AdRequestConfiguration,
    val manager: DorvaDorMediationManager,
    val entry: CacheEntry,
    val placement: Placement,
    val reqId: String,
    val params: Map<String, String>
) : () -> Unit {
    override fun invoke() {
        manager.incrementAdUnitViewCount(cacheMap)
        // AppLovin ads are cached by RewardedAdCacheAfterImpression instead. This cast also
        // smart-casts ad, so ad.adType further down needs no second cast.
        if ((ad as MediationRewardedAd).sdk != SDK.APPLOVIN) {
            manager.cacheAdAfterAdImpression(configuration)
        }
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                reqId,
                EventType.AD_IMPRESSION,
                params,
                adType = ad.adType.name,
                placementId = placement.id,
                adUnitId = entry.adUnitId,
                ad.sdk.name
            )
        )
    }
}
