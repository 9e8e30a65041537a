package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ErrorConstants
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Bridges one interstitial load to the suspended caller: it resumes the continuation with the
 * outcome, logs the response, and wires click and impression handling.
 */
internal class InterstitialAdLoadCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>>,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val configuration: MediationAdConfiguration,
    private val adRequest: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager
) : MediationAdLoadCallback<MediationInterstitialAd, MediationCallback> {

    /**
     * A null error resumes the continuation as a no fill, so the suspended request stops waiting,
     * and the failure event is still logged.
     */
    override fun onFailure(adError: AdError?) {
        // Resume comes before logging so the caller gets the result even if logging throws.
        continuation.resume(AdFailure(adError ?: AdError(ErrorConstants.PARAM_NO_FILL, "No fill")))

        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                reqId = configuration.reqId,
                eventType = EventType.AD_RESPONSE,
                mutableMapOf("errorLog" to adError.toString()),
                AdType.INTERSTITIAL.name,
                placementId = configuration.placement.id,
                adUnitId = configuration.adUnitId,
                sdkName = configuration.sdk_name.name
            )
        )
    }

    override fun onSuccess(
        ad: MediationInterstitialAd
    ): MediationCallback? {

        // The load time is captured here, when the result arrives, not when it was requested.
        continuation.resume(
            AdSuccess(
                CacheEntry(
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

        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                reqId = configuration.reqId,
                eventType = EventType.AD_RESPONSE,
                mutableMapOf(),
                AdType.INTERSTITIAL.name,
                placementId = configuration.placement.id,
                adUnitId = configuration.adUnitId,
                sdkName = configuration.sdk_name.name
            )
        )

        // Listeners are looked up by the same request object, so no registration for it means no
        // event forwarding.
        // Returns null when no interstitial listener is registered, so the adapter gets no
        // callback receiver and clicks and impressions go unlogged.
        return manager.listenersMap[adRequest]?.interstitialAdEventsListener?.let {
            InterstitialAdListenerReceiver(
                it,
                InterstitialClickLogger(manager, configuration),
                InterstitialImpressionHandler(manager, adRequest, configuration)
            )
        }
    }
}
