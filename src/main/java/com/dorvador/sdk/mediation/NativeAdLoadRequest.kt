/*
 * Suspends the caller while one adapter loads a native ad. It first logs an AD_REQUEST_ADAPTER
 * event, then passes the adapter a NativeAdLoadCallback that holds the continuation along with the
 * priorities, configuration, request and manager. Because the block returns without resuming, the
 * coroutine stays suspended until that callback resumes it with an AdResult.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun loadNativeAdRequest(manager: DorvaDorMediationManager,
                                         configuration: MediationAdConfiguration,
                                         adapter: Adapter,
                                         sdkPriority: Double,
                                         adTypePriority: Double,
                                         adRequest: AdRequestConfiguration): AdResult<CacheEntry> = suspendCancellableCoroutine { continuation ->
    manager.analytics.logEvent(manager.analyticsHelper.createEvent(reqId = configuration.reqId,
        eventType = EventType.AD_REQUEST_ADAPTER,
        mutableMapOf(),
        adType = AdType.NATIVE.name,
        placementId = configuration.placement.id,
        adUnitId = configuration.adUnitId,
        sdkName = configuration.sdk_name.name,
        configuration = configuration))

    adapter.loadNativeAd(configuration,
        callback = NativeAdLoadCallback(continuation, sdkPriority, adTypePriority, configuration, adRequest, manager)
    )
}
