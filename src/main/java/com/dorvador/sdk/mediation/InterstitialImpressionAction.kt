/*
 * Runs on an interstitial impression. It bumps the view count tracked through the ad cache map,
 * has the manager cache an ad for the request, and then logs AD_IMPRESSION with the given event
 * parameters.
 */
package com.dorvador.sdk.mediation

class InterstitialImpressionAction(
    private val ad: Ad,
    private val adCacheMap: AdCacheMap,
    private val adRequest: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager,
    private val entry: CacheEntry,
    private val placement: Placement,
    private val reqId: String,
    private val eventParams: Map<String, String>,
) : () -> Unit {

    override fun invoke() {
        manager.incrementAdUnitViewCount(adCacheMap)
        manager.cacheAdAfterAdImpression(adRequest)
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                reqId,
                eventType = EventType.AD_IMPRESSION,
                eventParams,
                adType = (ad as MediationInterstitialAd).adType.name,
                placementId = placement.id,
                adUnitId = entry.adUnitId,
                ad.sdk.name
            )
        )
    }
}
