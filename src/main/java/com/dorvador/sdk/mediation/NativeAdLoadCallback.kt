/*
 * Turns an adapter's native load result into the outcome of the suspended request. onFailure
 * resumes with AdFailure and onSuccess resumes with AdSuccess holding a CacheEntry. Each path then
 * logs an AD_RESPONSE event. On success it also returns a receiver that forwards ads-listener
 * events and attaches click and impression hooks.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ErrorConstants
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Holds the continuation from the suspending native request, along with the priorities and request
 * that are copied into the CacheEntry.
 */
internal class NativeAdLoadCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>>,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val configuration: MediationAdConfiguration,
    private val adRequest: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager
) : MediationAdLoadCallback<MediationNativeAd, MediationCallback> {

    /**
     * A null error resumes the continuation as a no fill, so the caller is not left suspended; the
     * failure is still logged.
     */
    override fun onFailure(adError: AdError?) {
        continuation.resume(AdFailure(adError ?: AdError(ErrorConstants.PARAM_NO_FILL, "No fill")))

        // The errorLog uses the original argument rather than the substitute. So for a null error
        // the caller sees the PARAM_NO_FILL error, while the log records the text "null".
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                reqId = configuration.reqId,
                eventType = EventType.AD_RESPONSE,
                mutableMapOf("errorLog" to adError.toString()),
                AdType.NATIVE.name,
                placementId = configuration.placement.id,
                adUnitId = configuration.adUnitId,
                sdkName = configuration.sdk_name.name
            )
        )
    }

    /**
     * The CacheEntry takes its load time from the clock at success, and its placement from the
     * request rather than the configuration.
     */
    override fun onSuccess(
        ad: MediationNativeAd
    ): MediationCallback? {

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

        // The success event carries an empty map, while the failure event carries errorLog.
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                reqId = configuration.reqId,
                eventType = EventType.AD_RESPONSE,
                mutableMapOf(),
                AdType.NATIVE.name,
                placementId = configuration.placement.id,
                adUnitId = configuration.adUnitId,
                sdkName = configuration.sdk_name.name
            )
        )

        // Listener wrappers are keyed by the request object.
        // With no ads listener registered this returns null, and the click and impression hooks
        // are never attached.
        return manager.listenersMap[adRequest]?.adsEventsListener?.let {
            // The click logger receives the ad itself so it can read the headline and body at
            // click time.
            AdListenerReceiver(
                it,
                NativeClickLogger(manager, configuration, ad),
                NativeImpressionHandler(manager, adRequest, configuration)
            )
        }
    }
}
