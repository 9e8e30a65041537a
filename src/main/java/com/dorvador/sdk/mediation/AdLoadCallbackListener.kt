/*
 * Bridges an ad network's load callback to a suspended coroutine. A loaded ad resumes it with an
 * AdSuccess wrapping a CacheEntry stamped with the current time, and a failure resumes it with an
 * AdFailure. Either outcome logs an AD_RESPONSE event. On success the method also returns a
 * receiver that pairs the request's registered event listener with click and impression actions,
 * so later ad events reach both that listener and analytics.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ErrorConstants
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class AdLoadCallbackListener(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>>,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val configuration: MediationAdConfiguration,
    private val adRequest: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager,
    private val adType: AdType,
) : MediationAdLoadCallback<Ad, MediationCallback> {

    override fun onSuccess(ad: Ad): AdListenerReceiver? {
        // Only the first outcome counts. A cancelled continuation is also completed, so a late or
        // repeated call, or a call after cancellation, returns null and logs nothing.
        if (continuation.isCompleted) return null
        continuation.resume(
            AdSuccess(
                CacheEntry(
                    sdkPriority = sdkPriority,
                    adTypePriority = adTypePriority,
                    ad = ad,
                    requestTimeInMs = System.currentTimeMillis(),
                    adUnitId = configuration.adUnitId,
                    placement = adRequest.placement,
                    fromHeaderBiddingSdk = configuration.isHeadersBinding,
                )
            )
        )

        manager.logAdEvent(configuration, EventType.AD_RESPONSE, adType)

        // This is null when no events listener is registered for this request, and then no click
        // or impression actions are attached.
        return manager.listenersMap[adRequest]?.adsEventsListener?.let {
            AdListenerReceiver(
                it,
                AdClickedAction(manager, configuration, adType),
                AdImpressionAction(
                    manager, adRequest, configuration, adType
                )
            )
        }
    }

    override fun onFailure(error: AdError?) {
        if (continuation.isCompleted) return
        // A null error resumes as a no fill, so the caller is not left suspended; the response is
        // still logged.
        continuation.resume(AdFailure(error ?: AdError(ErrorConstants.PARAM_NO_FILL, "No fill")))
        manager.logAdEvent(configuration, EventType.AD_RESPONSE, adType, error)
    }

}
