/*
 * Bridges one app-open load result back to a suspended coroutine. Whichever of onFailure or
 * onSuccess arrives first while the continuation is still open resumes it, with a failure or with
 * a CacheEntry, and then logs AD_RESPONSE. Any callback arriving after completion or cancellation
 * is dropped without logging. On success it also returns a receiver that logs clicks and
 * impressions, or null when no app-open listener is registered for adRequest.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ErrorConstants
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * configuration supplies the reqId, placement id, ad unit and SDK name written into every event.
 * adRequest is the key for the listener lookup and supplies the placement stored in the entry.
 */
internal class AppOpenLoadCallback(
    private val continuation: CancellableContinuation<AdResult<CacheEntry>>,
    private val sdkPriority: Double,
    private val adTypePriority: Double,
    private val configuration: MediationAdConfiguration,
    private val adRequest: AdRequestConfiguration,
    private val manager: DorvaDorMediationManager
): MediationAdLoadCallback<MediationAppOpenAd, MediationCallback> {

    override fun onFailure(adError: AdError?) {
        // isCompleted is also true after cancellation, for example when the awaiting coroutine
        // gives up, so a late failure is neither resumed nor logged.
        if(continuation.isCompleted) return
        // A null error resumes as a no fill; the response is logged with errorLog set to "null".
        continuation.resume(AdFailure(adError ?: AdError(ErrorConstants.PARAM_NO_FILL, "No fill")))
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                configuration.reqId,
                eventType = EventType.AD_RESPONSE,
                mutableMapOf("errorLog" to adError.toString()),
                adType = AdType.APP_OPEN.name,
                configuration.placement.id,
                configuration.adUnitId,
                configuration.sdk_name.name)
        )
    }

    override fun onSuccess(ad: MediationAppOpenAd): MediationCallback?{
        // Returning null leaves a late-arriving ad with no callback attached.
        if (continuation.isCompleted) return null
        // requestTimeInMs records when the response arrived. The two priorities and the
        // header-bidding flag are copied into the entry unchanged.
        continuation.resume(AdSuccess(CacheEntry(
            ad = ad,
            requestTimeInMs = System.currentTimeMillis(),
            sdkPriority =  sdkPriority,
            adTypePriority = adTypePriority,
            adUnitId = configuration.adUnitId,
            placement = adRequest.placement,
            fromHeaderBiddingSdk = configuration.isHeadersBinding
        )))

        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                configuration.reqId,
                eventType = EventType.AD_RESPONSE,
                mutableMapOf(),
                adType = AdType.APP_OPEN.name,
                configuration.placement.id,
                configuration.adUnitId,
                configuration.sdk_name.name
            )
        )

        // These click and impression lambdas only log events. Unlike the app-open path in
        // AdLoadCoroutine, they neither count views nor refill the cache.
        return manager.listenersMap[adRequest]?.appOpenAdEventsListener?.let { appOpenListener ->
            AppOpenAdListenerReceiver(
                appOpenListener,
                {
                    manager.analytics.logEvent(
                        manager.analyticsHelper.createEvent(
                            configuration.reqId,
                            eventType = EventType.AD_CLICKED,
                            mutableMapOf(),
                            adType = AdType.APP_OPEN.name,
                            configuration.placement.id,
                            configuration.adUnitId,
                            configuration.sdk_name.name
                        )
                    )
                },
                {
                    manager.analytics.logEvent(
                        manager.analyticsHelper.createEvent(
                            configuration.reqId,
                            eventType = EventType.AD_IMPRESSION,
                            mutableMapOf(),
                            adType = AdType.APP_OPEN.name,
                            configuration.placement.id,
                            configuration.adUnitId,
                            configuration.sdk_name.name
                        )
                    )
                },
            )
        }
    }
}
