package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ULID
import com.dorvador.sdk.mediation.util.log
import com.dorvador.sdk.mediation.util.sdkDebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.suspendCancellableCoroutine

class DorvaDorMediationManager {

    /**
     * Waits for the SDK to be ready, then serves the requested placement from the ads cache.
     */
    private suspend fun loadAdForCustomEvent(
        adRequestConfiguration: AdRequestConfiguration,
        listener: MediationAdListener
    ) {
        sdkDebugLog("CustomMediationEvent", "DorvaDorMediationManager loadAdForCustomEvent called")
        // Placement lookup must come after initialization, because adConfiguration is read only
        // once this returns and would otherwise still be unset.
        ensureSdkIsInitialized()
        sdkDebugLog("CustomMediationEvent", "SDK and preload job completed")
        // A missing configuration fails with code 1, and a placement id absent from it fails with
        // code 2, so the listener always receives exactly one callback here.
        adConfiguration?.let { configuration ->
            findPlacementById(configuration, adRequestConfiguration.placement)?.let { placement ->
                dispatchAdLoadedEventFromAdsCache(ULID.generate(), placement, listener, adRequestConfiguration)
            } ?: listener.onFailure(AdError(2, "Placement not found"))
        } ?: listener.onFailure(AdError(1, "Config not found"))
    }

    /**
     * Returns a handler that dispatches the cached ad for [placement] once, as soon as it is in the cache.
     */
    private fun dispatchOnceWhenCached(
        reqId: String,
        placement: Placement,
        listener: MediationAdListener,
        adRequestConfiguration: AdRequestConfiguration
    ): suspend (AdSuccess<*>) -> Unit {
        // This flag lives in the closure, so each handler returned here dispatches at most once,
        // even if it runs for several later successes.
        var isDispatched = false
        return {
            // A success that is not yet in the cache leaves the flag false, so a later invocation
            // can still dispatch.
            if (doesAdExistsInCache(placement) && !isDispatched) {
                dispatchAdLoadedEventFromAdsCache(reqId, placement, listener, adRequestConfiguration, true)
                isDispatched = true
            }
        }
    }

    /**
     * Waits for all bids and picks the successful one with the highest eCPM (missing eCPM counts as 0).
     */
    private suspend fun selectHighestBid(
        deferredResults: List<Deferred<AdResult<CacheEntry>>>
    ): AdResult<CacheEntry> {
        // awaitAll waits for every bid and fails fast if any deferred throws, so partners must
        // report failure as AdFailure rather than by throwing.
        val winner = deferredResults.awaitAll()
            .filterIsInstance<AdSuccess<CacheEntry>>()
            .maxByOrNull {
                // Logging runs inside the selector, so it fires once per successful bid while the
                // winner is being compared.
                it.data.ad.eCPM.toString().log(it.data.ad.sdk.name)
                // A null eCPM ranks as 0.0, so for bids of null and 0.5 the 0.5 bid wins; when
                // bids tie, maxByOrNull keeps the first one in list order.
                it.data.ad.eCPM ?: 0.0
            }
        // Code 4 is returned when no bid succeeded, including when the list is empty.
        return winner ?: AdFailure(AdError(4, "No fill from header bidding partner"))
    }

    /**
     * This wraps a fixed failure in a Deferred so it can be mixed with live bid requests passed to
     * selectHighestBid.
     */
    private fun CoroutineScope.alreadyExistsResultAsync(): Deferred<AdResult<CacheEntry>> =
        async<AdResult<CacheEntry>> { AdFailure(AdError(1, "Ad alredy exist")) }

    /**
     * An entry that is already cached takes part in the auction as a success, ranked by its own
     * eCPM.
     */
    private fun CoroutineScope.cachedEntryResultAsync(entry: CacheEntry): Deferred<AdResult<CacheEntry>> =
        async<AdResult<CacheEntry>> { AdSuccess(entry) }

    /**
     * Logs the adapter request event and suspends until the adapter reports the banner load result.
     */
    private suspend fun loadBannerFromAdapter(
        priceFloor: Double,
        bidPrice: Double,
        adRequestConfiguration: AdRequestConfiguration,
        adapter: Adapter,
        configuration: MediationAdConfiguration
    ): AdResult<CacheEntry> = suspendCancellableCoroutine { continuation ->
        val adType = AdType.BANNER
        // The request event is logged before the adapter call, so it is recorded even if the
        // adapter never answers.
        analytics.logEvent(
            analyticsHelper.createEvent(
                configuration.reqId,
                EventType.AD_REQUEST_ADAPTER,
                buildMap { },
                adType.name,
                configuration.placement.id,
                configuration.adUnitId,
                configuration.sdk_name.name,
                configuration
            )
        )
        // The coroutine resumes only through this callback, and an adapter that never calls it
        // leaves the caller suspended until cancellation.
        adapter.loadBannerAd(
            configuration,
            createAdLoadCallback(configuration, continuation, adRequestConfiguration, priceFloor, bidPrice, adType)
        )
    }

    /**
     * Private comparator used to order [RequestConfiguration] objects by priority.
     */
    private class PriorityComparator : Comparator<RequestConfiguration> {
        /**
         * Compares two request configurations based on their priority values.
         *
         * @param lhs first request configuration.
         * @param rhs second request configuration.
         * @return negative if [lhs] has the lower priority value, positive if [rhs] has, or zero if they are equal.
         */
        override fun compare(lhs: RequestConfiguration, rhs: RequestConfiguration): Int {
            // Priorities sort in ascending order, so a lower number comes first; compareValues
            // ranks a null priority before any value.
            return compareValues(lhs.priority, rhs.priority)
        }
    }

}
