/*
 * Handles one finished load among several competing ones. It removes its own deferred from the
 * shared list and caches a success under the placement id. On failure it has the manager wait on
 * the loads that remain in the list.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.Deferred

internal class AdResultAwaiter(
    private val list: MutableList<Deferred<AdResult<CacheEntry>>>,
    private val deferred: Deferred<AdResult<CacheEntry>>,
    private val placement: Placement,
    private val index: Int,
    private val first: suspend (AdSuccess<CacheEntry>) -> Unit,
    private val manager: DorvaDorMediationManager
) {

    suspend fun await(result: AdResult<CacheEntry>) {
        list.remove(deferred)
        if (result is AdSuccess<CacheEntry>) {
            AdsCache.put(
                key = placement.id,
                adData = result.data
            )
            // Only the load at index 0 hands its success to the first callback.
            if (index == 0) {
                first(result)
            }
        } else {
            manager.awaitHighestPriorityAdResult(placement, list, first)
        }
    }

}
