/*
 * Suspends until an adapter finishes loading an app-open ad and converts its callback into an
 * AdResult. Every event here is tagged AdType.UNIFIED_AOI, and the adapter reports a
 * MediationAppOpenAd. A request event is logged first. The first report, success or failure,
 * resumes the continuation, and an AD_RESPONSE event follows. After a success, an
 * appOpenAdEventsListener registered for the request is wrapped in an AppOpenAdListenerReceiver
 * along with lambdas that log clicks and impressions. That receiver goes back to the adapter as
 * its MediationCallback.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ErrorConstants
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The two priorities are stored as given in the CacheEntry. adRequest both sets the entry's
 * placement and keys the listener lookup.
 */
suspend fun awaitUnifiedAoiAd(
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
            adType = AdType.UNIFIED_AOI.name,
            adConfiguration.placement.id,
            adUnitId = adConfiguration.adUnitId,
            adConfiguration.sdk_name.name,
            adConfiguration
        )
    )

    // Each load gets its own callback bound to this continuation, so only the first successful or
    // failure report may resume it.
    mediationAdapter.loadUnifiedAoiAd(adConfiguration, object : MediationAdLoadCallback<MediationAppOpenAd, MediationCallback> {
        // When adError is null, the errorLog value below is the string null, because toString on a
        // nullable reference does not throw.
        override fun onFailure(adError: AdError?) {
            // A null error resumes the coroutine as a no fill; the response event is still logged.
            continuation.resume(AdFailure(adError ?: AdError(ErrorConstants.PARAM_NO_FILL, "No fill")))

            // The response is logged even when no error was passed
            manager.analytics.logEvent(
                manager.analyticsHelper.createEvent(
                    adConfiguration.reqId,
                    EventType.AD_RESPONSE,
                    buildMap<String, String> { put("errorLog", adError.toString()) },
                    AdType.UNIFIED_AOI.name,
                    adConfiguration.placement.id,
                    adConfiguration.adUnitId,
                    adConfiguration.sdk_name.name,
                )
            )
        }

        // The AdSuccess is handed over before the response is logged. The CacheEntry's time is
        // taken at callback time, and its placement is read from adRequest, not from
        // adConfiguration.placement.
        override fun onSuccess(ad: MediationAppOpenAd): MediationCallback? {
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

            // An empty details map marks a successful response; failures add errorLog.
            manager.analytics.logEvent(
                manager.analyticsHelper.createEvent(
                    adConfiguration.reqId,
                    EventType.AD_RESPONSE,
                    buildMap<String, String> {},
                    AdType.UNIFIED_AOI.name,
                    adConfiguration.placement.id,
                    adConfiguration.adUnitId,
                    adConfiguration.sdk_name.name,
                )
            )

            // A missing listenersMap entry or a null appOpenAdEventsListener makes this return
            // null, so the adapter gets no callback and no click or impression events are logged
            // here.
            val appOpenAdEventsListener = manager.listenersMap[adRequest]?.appOpenAdEventsListener ?: return null
            return AppOpenAdListenerReceiver(
                appOpenAdEventsListener,
                {
                    // Logs AD_CLICKED with the same request id, placement, ad unit and SDK name
                    // used for the load.
                    manager.analytics.logEvent(
                        manager.analyticsHelper.createEvent(
                            adConfiguration.reqId,
                            EventType.AD_CLICKED,
                            buildMap<String, String> {},
                            AdType.UNIFIED_AOI.name,
                            adConfiguration.placement.id,
                            adConfiguration.adUnitId,
                            adConfiguration.sdk_name.name,
                        )
                    )
                },
                {
                    // Logs AD_IMPRESSION under the same identifiers.
                    manager.analytics.logEvent(
                        manager.analyticsHelper.createEvent(
                            adConfiguration.reqId,
                            EventType.AD_IMPRESSION,
                            buildMap<String, String> {},
                            AdType.UNIFIED_AOI.name,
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
