/*
 * Suspends until one adapter reports the outcome of a rewarded ad load and returns an AdResult
 * that carries a CacheEntry on success. It logs an AD_REQUEST_ADAPTER event through the manager's
 * analytics before the adapter is asked, then gives the adapter a RewardedLoadCallback that
 * resumes the coroutine.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun runRewardedLoad(
    manager: DorvaDorMediationManager,
    configuration: MediationAdConfiguration,
    adapter: Adapter,
    sdkPriority: Double,
    adTypePriority: Double,
    adRequest: AdRequestConfiguration
): AdResult<CacheEntry> = suspendCancellableCoroutine { continuation ->
    manager.analytics.logEvent(
        manager.analyticsHelper.createEvent(
            reqId = configuration.reqId,
            eventType = EventType.AD_REQUEST_ADAPTER,
            mutableMapOf(),
            adType = AdType.REWARDED.name,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name.name,
            configuration
        )
    )
    // Cancelling the caller does not cancel this load, because no cancellation handler is
    // registered.
    adapter.loadRewardedAd(
        configuration,
        RewardedLoadCallback(
            continuation,
            sdkPriority,
            adTypePriority,
            configuration,
            adRequest,
            manager,
        )
    )
}
