/*
 * Turns an adapter's callback-based app-open (UNIFIED_AOI) ad load into a suspending call that
 * returns an AdResult. It logs an AD_REQUEST_ADAPTER event and hands the adapter a one-off load
 * callback. onSuccess resumes with an AdSuccess wrapping a CacheEntry, onFailure resumes with an
 * AdFailure, and both then log an AD_RESPONSE event. On success, if manager.listenersMap has an
 * adsEventsListener for this request, the adapter gets back an AdListenerReceiver built from it
 * and two lambdas that log clicks and impressions.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ErrorConstants
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * sdkPriority and adTypePriority pass unchanged into the CacheEntry. adRequest gives the entry its
 * placement and is also the key for the listener lookup in manager.listenersMap.
 */
suspend fun awaitUnifiedAd(
    manager: DorvaDorMediationManager,
    adConfiguration: MediationAdConfiguration,
    mediationAdapter: Adapter,
    sdkPriority: Double,
    adTypePriority: Double,
    adRequest: AdRequestConfiguration
): AdResult<CacheEntry> = suspendCancellableCoroutine { continuation ->
    manager.analytics.logEvent(
        manager.analyticsHelper.createEvent(
            adConfiguration.reqId,
            EventType.AD_REQUEST_ADAPTER,
            buildMap<String, String> {},
            adType = AdType.UNIFIED.name,
            adConfiguration.placement.id,
            adUnitId = adConfiguration.adUnitId,
            adConfiguration.sdk_name.name,
            adConfiguration
        )
    )

    // The callback object holds the continuation, so the first resume decides the result; a second
    // onSuccess or onFailure would resume twice and throw.
    mediationAdapter.loadUnifiedAd(adConfiguration, object : MediationAdLoadCallback<MediationUnifiedAd, MediationCallback> {
        // adError is nullable, so adError.toString() below gives the text null when the adapter
        // passed no error, and does not throw.
        override fun onFailure(adError: AdError?) {
            // A null error resumes as a no fill, so the caller is not left waiting.
            continuation.resume(AdFailure(adError ?: AdError(ErrorConstants.PARAM_NO_FILL, "No fill")))

            // The response is logged even when no error was passed
            manager.analytics.logEvent(
                manager.analyticsHelper.createEvent(
                    adConfiguration.reqId,
                    EventType.AD_RESPONSE,
                    buildMap<String, String> { put("errorLog", adError.toString()) },
                    AdType.UNIFIED.name,
                    adConfiguration.placement.id,
                    adConfiguration.adUnitId,
                    adConfiguration.sdk_name.name,
                )
            )
        }

        // The result is resumed before any logging or listener lookup runs. requestTimeInMs is
        // stamped when this callback fires, not when the load began, and placement comes from
        // adRequest rather than adConfiguration.
        override fun onSuccess(ad: MediationUnifiedAd): MediationCallback? {
            continuation.resume(AdSuccess(
                CacheEntry(
                    ad = ad,
                    sdkPriority = sdkPriority,
                    adTypePriority = adTypePriority,
                    requestTimeInMs = System.currentTimeMillis(),
                    adUnitId = adConfiguration.adUnitId,
                    placement = adRequest.placement,
                    fromHeaderBiddingSdk = adConfiguration.isHeadersBinding
                )
            ))

            // Success is logged with an empty details map; only the failure path adds an errorLog
            // entry.
            manager.analytics.logEvent(
                manager.analyticsHelper.createEvent(
                    adConfiguration.reqId,
                    EventType.AD_RESPONSE,
                    buildMap<String, String> {},
                    AdType.UNIFIED.name,
                    adConfiguration.placement.id,
                    adConfiguration.adUnitId,
                    adConfiguration.sdk_name.name,
                )
            )

            // If listenersMap has no entry for adRequest, or its adsEventsListener is null, the
            // function returns null and sets up no click or impression logging.
            val adsEventsListener = manager.listenersMap[adRequest]?.adsEventsListener ?: return null
            return AdListenerReceiver(
                adsEventsListener,
                {
                    // Logs AD_CLICKED under the same request id, placement, ad unit and SDK name
                    // as the load.
                    manager.analytics.logEvent(
                        manager.analyticsHelper.createEvent(
                            adConfiguration.reqId,
                            EventType.AD_CLICKED,
                            buildMap<String, String> {},
                            AdType.UNIFIED.name,
                            adConfiguration.placement.id,
                            adConfiguration.adUnitId,
                            adConfiguration.sdk_name.name,
                        )
                    )
                },
                {
                    // Logs AD_IMPRESSION with the same identifiers as the click event.
                    manager.analytics.logEvent(
                        manager.analyticsHelper.createEvent(
                            adConfiguration.reqId,
                            EventType.AD_IMPRESSION,
                            buildMap<String, String> {},
                            AdType.UNIFIED.name,
                            adConfiguration.placement.id,
                            adConfiguration.adUnitId,
                            adConfiguration.sdk_name.name,
                        )
                    )
                }
            )
        }
    })
}
