/*
 * Handles a native custom format ad impression: it increments the ad unit view count, calls
 * cacheAdAfterAdImpression, and then logs AD_IMPRESSION with the given params.
 */
package com.dorvador.sdk.mediation

class NativeCustomFormatAdImpressionEvent(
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
        // The cast to MediationNativeCustomFormatAd supplies adType, and it throws
        // ClassCastException for any other ad type.
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                reqId,
                EventType.AD_IMPRESSION,
                params,
                adType = (ad as MediationNativeCustomFormatAd).adType.name,
                placementId = placement.id,
                adUnitId = entry.adUnitId,
                ad.sdk.name
            )
        )
    }
}
