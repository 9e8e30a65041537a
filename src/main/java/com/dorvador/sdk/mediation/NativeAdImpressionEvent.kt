/*
 * Handles a native ad impression in three steps: it raises the ad unit's view count in cacheMap,
 * calls cacheAdAfterAdImpression with the request configuration, and then logs an AD_IMPRESSION
 * event with the caller's params.
 */
package com.dorvador.sdk.mediation

class NativeAdImpressionEvent(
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
        manager.cacheAdAfterAdImpression(configuration)
        // adType comes from casting ad to MediationNativeAd, and that cast throws if ad has any
        // other type.
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                reqId,
                EventType.AD_IMPRESSION,
                params,
                adType = (ad as MediationNativeAd).adType.name,
                placementId = placement.id,
                adUnitId = entry.adUnitId,
                ad.sdk.name
            )
        )
    }
}
