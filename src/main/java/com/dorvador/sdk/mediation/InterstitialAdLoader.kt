/*
 * Does the same for interstitials. InterstitialAdLoadCallback resumes the coroutine with
 * AdFailure, or with AdSuccess wrapping a CacheEntry built from the priorities passed in here.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

// Suspends until the adapter reports the interstitial ad load result.
internal suspend fun requestInterstitialAd(
    sdkPriority: Double,
    adTypePriority: Double,
    adRequest: AdRequestConfiguration,
    manager: DorvaDorMediationManager,
    adapter: Adapter,
    configuration: MediationAdConfiguration
): AdResult<CacheEntry> = suspendCancellableCoroutine<AdResult<CacheEntry>> { continuation ->

    manager.analytics.logEvent(
        manager.analyticsHelper.createEvent(
            reqId = configuration.reqId,
            eventType = EventType.AD_REQUEST_ADAPTER,
            mutableMapOf(),
            AdType.INTERSTITIAL.name,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name.name,
            configuration
        )
    )

    // The priorities and the request are passed through unchanged so the callback can stamp them
    // onto the CacheEntry. The request is also the key the callback uses to find listeners.
    adapter.loadInterstitialAd(
        configuration,
        InterstitialAdLoadCallback(
            continuation,
            sdkPriority,
            adTypePriority,
            configuration,
            adRequest,
            manager
        )
    )
}
