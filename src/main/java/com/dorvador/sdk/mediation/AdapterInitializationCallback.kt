/*
 * Receives an ad SDK's initialization result and logs an INIT_RESPONSE event tagged with the
 * configuration id and partner name. It then resumes the waiting coroutine with an AdapterStatus
 * whose flag is true on success and false on failure.
 */
package com.dorvador.sdk.mediation

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class AdapterInitializationCallback(
    private val manager: DorvaDorMediationManager,
    private val adPartnerName: String,
    private val continuation: CancellableContinuation<AdapterStatus>,
    private val configuration: MediationConfiguration
) : InitializationCompleteCallback {

    override fun onInitializationFailed(error: String?) {
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                "",
                eventType = EventType.INIT_RESPONSE,
                mutableMapOf("errorLog" to error.toString(), "sdkKey" to configuration.id),
                adType = "",
                placementId = "",
                adUnitId = "",
                adPartnerName
            )
        )
        // The adapter must report exactly once, because resuming an already resumed continuation
        // throws IllegalStateException.
        continuation.resume(AdapterStatus(adPartnerName, false))
    }

    override fun onInitializationSucceeded() {
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                "",
                eventType = EventType.INIT_RESPONSE,
                mutableMapOf("sdkKey" to configuration.id),
                adType = "",
                placementId = "",
                adUnitId = "",
                adPartnerName
            )
        )
        continuation.resume(AdapterStatus(adPartnerName, true))
    }

}
