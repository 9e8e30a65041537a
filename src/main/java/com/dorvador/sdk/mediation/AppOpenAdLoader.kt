/*
 * Wraps an adapter's callback-based app open load in one suspending call. It logs an
 * adapter-request analytics event, then gives the adapter an AppOpenLoadCallback that holds this
 * coroutine's continuation. The callback is what ends the suspension.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

// Suspends until the adapter reports the app open ad load result.
internal suspend fun requestAppOpenAd(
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
            AdType.APP_OPEN.name,
            placementId = configuration.placement.id,
            adUnitId = configuration.adUnitId,
            sdkName = configuration.sdk_name.name,
            configuration
        )
    )
    // The request event is logged before the adapter starts loading, so it always comes before any
    // response event the callback logs.
    adapter.loadAppOpenAd(
        configuration,
        AppOpenLoadCallback(
            continuation,
            sdkPriority,
            adTypePriority,
            configuration,
            adRequest,
            manager
        )
    )
}
