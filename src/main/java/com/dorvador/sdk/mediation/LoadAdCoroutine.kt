/*
 * Loads one ad for a requested placement and reports the outcome to the listener and to analytics.
 * The public entry first waits for SDK initialization and the preload job. It then runs loadAd
 * either directly or inside the manager's shared mutex, depending on a configuration flag. loadAd
 * logs an opportunity, then checks that the configuration and placement exist. It then serves a
 * cached ad or asks the manager to load fresh ads. Any throwable is turned into a listener failure
 * plus an exception event.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ErrorConstants
import com.dorvador.sdk.mediation.analytics.ULID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

internal suspend fun CoroutineScope.LoadAdCoroutine(
    manager: DorvaDorMediationManager,
    requestConfig: AdRequestConfiguration,
    listener: MediationAdListener
){
    // Both calls finish before adConfiguration is read below, so the sequential flag and loadAd
    // see whatever state they leave.
    manager.ensureSdkIsInitialized()
    manager.ensurePreloadJobCompleted()

    val mutex = manager.mutex

    // A missing configuration or flag gives false, so requests run concurrently; loadAd then
    // reports the missing config itself.
    val loadAdSequential = manager.adConfiguration?.config?.loadAdSequential?: false
    // Sequential loading runs one request at a time under the manager's mutex
    if (loadAdSequential) {
        mutex.withLock {
            loadAd(manager, requestConfig, listener)
        }
    } else {
        loadAd(manager, requestConfig, listener)
    }
}

private suspend fun loadAd(
    manager: DorvaDorMediationManager,
    requestConfig: AdRequestConfiguration,
    listener: MediationAdListener
) {
    try {
        // This id links the opportunity, request and load events of one call; the exception
        // handler generates its own id instead.
        val requestId = ULID.generate()
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                requestId,
                EventType.AD_OPPORTUNITY,
                mutableMapOf<String, String>(),
                "",
                requestConfig.placement,
                "",
                ""
            )
        )

        val configuration = manager.adConfiguration
        if (configuration == null) {
            // The listener is told before the event is logged; errorLog "1" marks a missing config
            // and "2" a missing placement.
            listener.onFailure(AdError(ErrorConstants.PARAM_CONFIG_NOT_FOUND, "Config not found"))
            manager.analytics.logEvent(
                manager.analyticsHelper.createEvent(
                    requestId,
                    EventType.AD_REQUEST,
                    mutableMapOf<String, String>(
                        "errorLog" to "1"
                    ),
                    "",
                    requestConfig.placement,
                    "",
                    ""
                )
            )
            return
        }

        val placement = manager.findPlacementById(configuration, requestConfig.placement)
        if (placement == null) {
            listener.onFailure(AdError(ErrorConstants.PARAM_PLACEMENT_NOT_FOUND, "Placement not found"))
            manager.analytics.logEvent(
                manager.analyticsHelper.createEvent(
                    requestId,
                    EventType.AD_REQUEST,
                    mutableMapOf<String, String>(
                        "errorLog" to "2"
                    ),
                    "",
                    requestConfig.placement,
                    "",
                    ""
                )
            )
            return
        }

        // A cache hit logs no AD_REQUEST event. When backfill on impression is disabled, cacheAd
        // is called right after dispatch to refill the cache.
        if (manager.doesAdExistsInCache(placement)) {
            manager.dispatchAdLoadedEventFromAdsCache(requestId, placement, listener, requestConfig, true)
            if (!configuration.config.enableBackfillAdRequestOnAdImpression) {
                manager.cacheAd(requestConfig)
            }
            return
        }

        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                requestId,
                EventType.AD_REQUEST,
                mutableMapOf<String, String>(),
                "",
                requestConfig.placement,
                "",
                ""
            )
        )
        // Reached only on a cache miss, after the request event is logged.
        manager.loadAdsForPlacement(requestConfig, listener, placement, requestId)
    } catch (e: Throwable) {
        // Only this exact message counts as no fill. Any other throwable, including one with a
        // null message, becomes an internal error.
        if (e.message == "Unsupported ad type")
            listener.onFailure(AdError(ErrorConstants.PARAM_NO_FILL, "No Fill"))
        else
            listener.onFailure(AdError(ErrorConstants.PARAM_INTERNAL_SDK_ERROR, "Internal SDK Error"))

        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                ULID.generate(),
                EventType.EXCEPTION,
                mutableMapOf<String, String>(
                    "message" to e.message.toString()
                ),
                "",
                requestConfig.placement,
                "",
                ""
            )
        )
    }
}
