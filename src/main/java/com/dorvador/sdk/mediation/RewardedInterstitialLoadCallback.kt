/*
 * Turns one adapter's rewarded interstitial load result into the value a suspended caller is
 * waiting for. A failure resumes the continuation with AdFailure and a success with AdSuccess
 * wrapping a CacheEntry, and each outcome is then logged as an AD_RESPONSE event through AdLogger.
 * On success it also builds a RewardedAdListenerReceiver that passes clicks, impressions and
 * caching to the three RewardedInterstitial actions, but only when the manager holds an events
 * listener for this request.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ErrorConstants
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class RewardedInterstitialLoadCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>>,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val configuration: MediationAdConfiguration,
    private val adRequest: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager,
) : MediationAdLoadCallback<MediationRewardedAd, MediationCallback> {

    override fun onFailure(error: AdError?) {
        // A null error resumes as a no fill, so the caller is not left suspended.
        continuation.resume(AdFailure(error ?: AdError(ErrorConstants.PARAM_NO_FILL, "No fill")))
        // error.toString() uses the raw argument, so a null error is logged as the text "null"
        // while the caller receives the no-fill AdError.
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_RESPONSE,
            AdType.REWARDED_INTERSTITIAL,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name,
            extraParams = mutableMapOf("errorLog" to error.toString())
        )
    }

    override fun onSuccess(ad: MediationRewardedAd): MediationCallback? {
        // The continuation can be resumed only once; a second resume from this callback would
        // throw IllegalStateException.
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
        AdLogger.logEvent(
            configuration.reqId,
            EventType.AD_RESPONSE,
            AdType.REWARDED_INTERSTITIAL,
            configuration.placement.id,
            configuration.adUnitId,
            configuration.sdk_name
        )
        // With no rewardedAdEventsListener registered for this request, the adapter gets null and
        // no click, impression or cache actions are wired.
        val eventsListener =
            manager.listenersMap[adRequest]?.rewardedAdEventsListener ?: return null
        return RewardedAdListenerReceiver(
            eventsListener,
            RewardedInterstitialClickAction(configuration),
            RewardedInterstitialImpressionAction(ad, manager, adRequest, configuration),
            RewardedInterstitialCacheAction(ad, manager, adRequest)
        )
    }
}
