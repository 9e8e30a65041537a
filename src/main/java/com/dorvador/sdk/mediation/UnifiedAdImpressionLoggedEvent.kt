/*
 * Handles a unified ad impression by incrementing the view count, calling
 * cacheAdAfterAdImpression, and logging AD_IMPRESSION. Its body matches UnifiedAdImpressionEvent
 * step for step.
 */
package com.dorvador.sdk.mediation

class UnifiedAdImpressionLoggedEvent(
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
        // This call throws ClassCastException before logging if ad is not a MediationUnifiedAd.
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                reqId,
                EventType.AD_IMPRESSION,
                params,
                adType = (ad as MediationUnifiedAd).adType.name,
                placementId = placement.id,
                adUnitId = entry.adUnitId,
                ad.sdk.name
            )
        )
    }
}
