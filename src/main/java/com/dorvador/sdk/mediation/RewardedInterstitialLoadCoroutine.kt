/*
 * Suspends the caller until one adapter finishes loading a rewarded interstitial. It logs an
 * AD_REQUEST_ADAPTER event first, then hands the adapter a RewardedInterstitialLoadCallback that
 * resumes the coroutine with the AdResult.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun runRewardedInterstitialLoad(
    manager: DorvaDorMediationManager,
    configuration: MediationAdConfiguration,
    adapter: Adapter,
    sdkPriority: Double,
    adTypePriority: Double,
    adRequest: AdRequestConfiguration
): AdResult<CacheEntry> = suspendCancellableCoroutine { continuation ->
    AdLogger.logEvent(
        configuration.reqId,
        EventType.AD_REQUEST_ADAPTER,
        AdType.REWARDED_INTERSTITIAL,
        configuration.placement.id,
        configuration.adUnitId,
        configuration.sdk_name
    )
    // No cancellation handler is registered, so cancelling the caller does not stop the adapter's
    // load; a later resume on the cancelled continuation is ignored.
    adapter.loadRewardedInterstitialAd(
        configuration,
        RewardedInterstitialLoadCallback(
            continuation,
            sdkPriority,
            adTypePriority,
            configuration,
            adRequest,
            manager,
        )
    )
}
