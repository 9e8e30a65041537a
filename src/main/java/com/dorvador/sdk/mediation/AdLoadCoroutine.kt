/*
 * Turns a cache lookup into a delivered ad. run takes the passed-in entry or asks the manager's
 * cache, then branches on the ad's concrete type. For each type it wraps the configuration's
 * registered events listener in a receiver holding click and impression actions, stores it as the
 * ad's mediationCallback, and then reports the ad through the matching loaded callback. Every
 * impression action gets an AdCacheMap of ad unit, placement id and SDK name, plus the shared
 * parameter map. A miss either fails straight away or logs the miss and restarts loading through
 * manager.loadAd.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.ErrorConstants

/**
 * Delivers one cached ad for a placement (or the entry already taken from the cache) to the
 * request's listener, attaching the ad's click and impression actions first. On a cache miss it
 * either fails or hands the request to manager.loadAd.
 */
internal class AdLoadCoroutine(
    private val manager: DorvaDorMediationManager,
    private val reqId: String,
    private val placement: Placement,
    private val listener: MediationAdListener,
    private val configuration: AdRequestConfiguration,
    private val fromCache: Boolean,
    private val taken: CacheEntry? = null
) {

    /**
     * Returns nothing: the outcome reaches the caller only through listener, either directly or
     * through manager.loadAd on a miss.
     */
    fun run() {

        // A non-null taken entry is used as is and the cache is not queried. Otherwise the lookup
        // is narrowed by the request's bid price range, which may be null.
        val cacheEntry = taken ?: manager.getAdOrNullFromCache(placement, configuration.yieldGroupBidPriceRange)
        val adEntity = cacheEntry?.ad
        // The fromCache flag is sent as "1" or "0" under the "cl" key with every impression event
        // built from this map.
        val parametersMap: Map<String, String> = mutableMapOf(
            "cl" to if (fromCache) "1" else "0"
        )

        when(adEntity){
            is MediationInterstitialAd -> {
                // adEntity comes from cacheEntry?.ad, so reaching a typed branch means cacheEntry
                // is non-null and this !! cannot throw.
                val newEntry = AdCacheMap(cacheEntry!!.adUnitId,placement.id,cacheEntry.ad.sdk.name)
                cacheEntry.let { cEntry ->
                    manager.listenersMap[configuration]?.interstitialAdEventsListener?.let {
                        adEntity.mediationCallback = InterstitialAdListenerReceiver(
                            it,
                            InterstitialClickAction(adEntity,manager,cEntry,placement,reqId),
                            InterstitialImpressionAction(
                                adEntity,newEntry,configuration,manager,cacheEntry,placement,reqId,parametersMap
                            )
                        )
                    }

                    // Runs after the callback is attached, so the app receives an ad whose click
                    // and impression actions are already in place.
                    listener.onInterstitialAdLoaded(adEntity)
                }
            }
            is MediationBannerAd -> {
                val newEntry = AdCacheMap(cacheEntry!!.adUnitId,placement.id,cacheEntry.ad.sdk.name)
                cacheEntry.let { cEntry  ->
                    manager.listenersMap[configuration]?.adsEventsListener?.let {
                        adEntity.mediationCallback = AdListenerReceiver(it,
                            BannerClickAction(adEntity,manager,cEntry,placement,reqId),
                            BannerImpressionAction(
                                adEntity,newEntry , configuration,manager,cacheEntry,placement,reqId,parametersMap
                            ))
                    }
                    listener.onBannerAdLoaded(adEntity)
                }
            }
            is MediationNativeAd -> {
                val newEntry = AdCacheMap(cacheEntry!!.adUnitId,placement.id,cacheEntry.ad.sdk.name)
                cacheEntry.let { cEntry  ->
                    manager.listenersMap[configuration]?.adsEventsListener?.let {
                        adEntity.mediationCallback = AdListenerReceiver(it,
                            NativeAdClickEvent(adEntity,manager,cEntry,placement,reqId),
                            NativeAdImpressionEvent(
                                adEntity,newEntry , configuration,manager,cacheEntry,placement,reqId,parametersMap
                            ))
                    }
                    listener.onNativeAdLoaded(adEntity)
                }
            }
            is MediationRewardedAd ->  {
                val newEntry = AdCacheMap(cacheEntry!!.adUnitId,placement.id,cacheEntry.ad.sdk.name)
                cacheEntry.let { cEntry  ->
                    manager.listenersMap[configuration]?.rewardedAdEventsListener?.let {
                        // Only the rewarded receiver takes a third action,
                        // RewardedAdCacheAfterImpression, built from the ad, manager and
                        // configuration.
                        adEntity.mediationCallback = RewardedAdListenerReceiver(
                            it,
                            RewardedAdClickEvent(adEntity,manager,cEntry,placement,reqId),
                            RewardedAdImpressionEvent(
                                adEntity,newEntry, configuration,manager,cacheEntry,placement,reqId,parametersMap
                            ),

                            RewardedAdCacheAfterImpression(adEntity,manager,configuration)
                        )
                    }
                    listener.onRewardedAdLoaded(adEntity)
                }
            }
            is MediationUnifiedAd -> {
                val newEntry = AdCacheMap(cacheEntry!!.adUnitId,placement.id,cacheEntry.ad.sdk.name)
                cacheEntry.let { cEntry  ->
                    when {
                        // Only the first non-null variant is used, in the order banner, native,
                        // custom format. If all three are null, no branch matches: no callback is
                        // set and listener is never called.
                        adEntity.bannerAd != null -> {
                            manager.listenersMap[configuration]?.adsEventsListener?.let {
                                adEntity.mediationCallback = AdListenerReceiver(it,
                                    UnifiedAdClickEvent(adEntity,manager,cEntry,placement,reqId),
                                    UnifiedAdImpressionEvent(
                                        adEntity,newEntry,configuration,manager,cacheEntry,placement,reqId,parametersMap
                                    ))
                            }
                            listener.onBannerAdLoaded(adEntity.bannerAd!!)
                        }
                        adEntity.nativeAd != null -> {
                            manager.listenersMap[configuration]?.adsEventsListener?.let {
                                adEntity.mediationCallback = AdListenerReceiver(it,
                                    UnifiedNativeAdClickEvent(adEntity, manager,cEntry,placement,reqId),
                                    UnifiedAdImpressionWithCacheEvent(
                                        adEntity,newEntry ,configuration,manager,cacheEntry,placement,reqId,parametersMap
                                    ))
                            }
                            listener.onNativeAdLoaded(adEntity.nativeAd!!)
                        }
                        adEntity.nativeCustomFormatAd != null -> {
                            manager.listenersMap[configuration]?.adsEventsListener?.let {
                                adEntity.mediationCallback = AdListenerReceiver(it,
                                    UnifiedCustomFormatAdClickEvent(adEntity, manager,cEntry,placement,reqId),
                                    UnifiedAdImpressionLoggedEvent(
                                        adEntity,newEntry ,configuration,manager,cacheEntry,placement,reqId,parametersMap))
                            }
                            listener.onNativeCustomFormatAdLoaded(adEntity.nativeCustomFormatAd!!)
                        }
                    }
                }
            }
            is MediationNativeCustomFormatAd -> {
                val newEntry = AdCacheMap(cacheEntry!!.adUnitId,placement.id,cacheEntry.ad.sdk.name)
                cacheEntry.let { cEntry  ->
                    manager.listenersMap[configuration]?.adsEventsListener?.let {
                        adEntity.mediationCallback = AdListenerReceiver(it,
                            NativeCustomFormatAdClickEvent(adEntity, manager,cEntry,placement,reqId),
                            NativeCustomFormatAdImpressionEvent(
                                adEntity,newEntry,configuration,manager,cacheEntry,placement,reqId,parametersMap
                            ))
                    }
                    listener.onNativeCustomFormatAdLoaded(adEntity)
                }
            }
            is MediationAppOpenAd -> {
                val newEntry = AdCacheMap(cacheEntry!!.adUnitId,placement.id,cacheEntry.ad.sdk.name)
                cacheEntry.let { cEntry ->
                    manager.listenersMap[configuration]?.appOpenAdEventsListener?.let {
                        // The impression action is written inline here rather than as a separate
                        // class.
                        adEntity.mediationCallback = AppOpenAdListenerReceiver(it,
                            AppOpenAdClickEvent(adEntity, manager,cEntry,placement,reqId),
                            {
                                // Order on impression: count the view against this ad unit,
                                // placement and SDK, refill the cache for the configuration, then
                                // log AD_IMPRESSION with the cl flag.
                                manager.incrementAdUnitViewCount(newEntry)
                                manager.cacheAdAfterAdImpression(configuration)
                                manager.analytics.logEvent(
                                    manager.analyticsHelper.createEvent(
                                        reqId,
                                        eventType = EventType.AD_IMPRESSION,
                                        parametersMap,
                                        adType = adEntity.adType.name,
                                        placement.id,
                                        cEntry.adUnitId,
                                        adEntity.sdk.name
                                    )
                                )
                            })
                    }
                    listener.onAppOpenAdLoaded(adEntity)
                }
            }
            null -> {
                // A request with a bid price range fails with no fill on a miss and never falls
                // back to a fresh load. Only requests without a range go on to the else branch.
                if (configuration.yieldGroupBidPriceRange != null) {
                    listener.onFailure(
                        AdError(
                            errorCode = ErrorConstants.PARAM_NO_FILL,
                            errorMessage = "No Fill"
                        )
                    )
                } else {
                    // Logs the miss as AD_CACHED with errorLog "5" and empty ad type and SDK name.
                    // configuration.placement goes in the position where other calls pass the ad
                    // unit id.
                    manager.analytics.logEvent(
                        manager.analyticsHelper.createEvent(
                            reqId,
                            eventType = EventType.AD_CACHED,
                            mutableMapOf("errorLog" to "5"),
                            adType = "",
                            placement.id,
                            configuration.placement,
                            ""
                        )
                    )

                    // The same configuration and listener are passed on, so this listener is
                    // answered by that load instead of by this run.
                    manager.loadAd(configuration, listener)
                }
            }
            else -> throw IllegalStateException("No ad instance found")
        }
    }
}
