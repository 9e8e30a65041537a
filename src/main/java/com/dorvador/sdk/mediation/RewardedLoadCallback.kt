/*
 * Handles the outcome of one adapter's plain rewarded ad load and reports it through
 * manager.analytics. The events are built by manager.analyticsHelper under AdType.REWARDED.
 * runRewardedLoad suspends on the continuation held here until one of the two callbacks resumes
 * it. On success, when the manager has a rewarded events listener for the request, it returns a
 * RewardedAdListenerReceiver wired to ClickEventLogger, ImpressionCacheAndLogger and
 * AppLovinImpressionCacheAction.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ErrorConstants
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Bridges one adapter rewarded load to a suspended caller; the continuation is resumed with
 * AdSuccess on load or AdFailure on a failure.
 */
class RewardedLoadCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>>,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val configuration: MediationAdConfiguration,
    private val adRequest: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager
) : MediationAdLoadCallback<MediationRewardedAd, MediationCallback> {

    override fun onFailure(error: AdError?) {
        // A null error resumes as a no fill, so the suspended load stops waiting.
        continuation.resume(AdFailure(error ?: AdError(ErrorConstants.PARAM_NO_FILL, "No fill")))
        // error.toString() is taken from the raw argument, so a null error is logged as "null"
        // while the caller sees the no-fill AdError.
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                reqId = configuration.reqId,
                eventType = EventType.AD_RESPONSE,
                mutableMapOf("errorLog" to error.toString()),
                adType = AdType.REWARDED.name,
                placementId = configuration.placement.id,
                adUnitId = configuration.adUnitId,
                sdkName = configuration.sdk_name.name
            )
        )
    }

    override fun onSuccess(ad: MediationRewardedAd): MediationCallback? {
        // The CacheEntry holds both priorities, the ad, the load time in epoch milliseconds, the
        // ad unit, the request's placement and the headers-binding flag. Resuming this
        // continuation a second time would throw IllegalStateException.
        continuation.resume(
            AdSuccess(
                data = CacheEntry(
                    sdkPriority,
                    adTypePriority,
                    ad,
                    System.currentTimeMillis(),
                    configuration.adUnitId,
                    adRequest.placement,
                    configuration.isHeadersBinding
                )
            )
        )

        // The empty map means a successful response carries no extra parameters.
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                reqId = configuration.reqId,
                eventType = EventType.AD_RESPONSE,
                mutableMapOf(),
                adType = AdType.REWARDED.name,
                placementId = configuration.placement.id,
                adUnitId = configuration.adUnitId,
                sdkName = configuration.sdk_name.name
            )
        )

        val eventsListener =
            manager.listenersMap[adRequest]?.rewardedAdEventsListener ?: return null
        return RewardedAdListenerReceiver(
            eventsListener,
            ClickEventLogger(manager, configuration),
            ImpressionCacheAndLogger(ad, manager, adRequest, configuration),
            AppLovinImpressionCacheAction(ad, manager, adRequest)
        )
    }
}
