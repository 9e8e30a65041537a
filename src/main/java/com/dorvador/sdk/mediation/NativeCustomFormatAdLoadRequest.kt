/*
 * Suspends the caller while one adapter loads a native custom-format ad. An AD_REQUEST_ADAPTER
 * event is logged first. The adapter then gets a NativeCustomFormatLoadCallback carrying the
 * continuation, both priorities, the configuration and the request, and the returned AdResult is
 * whatever that callback resumes with: AdFailure on failure, or AdSuccess wrapping a CacheEntry.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun loadNativeCustomFormatAdRequest(manager: DorvaDorMediationManager,
                                            configuration: MediationAdConfiguration,
                                            adapter: Adapter,
                                            sdkPriority: Double,
                                            adTypePriority: Double,
                                            adRequest: AdRequestConfiguration): AdResult<CacheEntry> = suspendCancellableCoroutine { continuation ->
    manager.analytics.logEvent(manager.analyticsHelper.createEvent(reqId = configuration.reqId,
        eventType = EventType.AD_REQUEST_ADAPTER,
        mutableMapOf(),
        adType = AdType.NATIVE_CUSTOM.name,
        placementId = configuration.placement.id,
        adUnitId = configuration.adUnitId,
        sdkName = configuration.sdk_name.name,
        configuration = configuration))
    adapter.loadNativeCustomFormatAd(configuration,
        NativeCustomFormatLoadCallback(continuation, sdkPriority, adTypePriority, configuration, adRequest, manager))
}
