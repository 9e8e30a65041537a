/*
 * Runs ad mediation for placements. initializeSdk fetches the remote configuration, creates and
 * initializes an adapter for each enabled, version-compatible partner, and may then start
 * preloads. Ad requests resolve a placement, pick a sequential or parallel strategy, and walk its
 * request configurations (tiers) in ascending priority, turning each adapter entry into a Deferred
 * from loadAdsAsync. Successful loads go into AdsCache under the placement id, and the listener is
 * served by dispatching from that cache. Requests wait on initJob and preloadAdJob, and coroutines
 * started here belong to the manager's own supervisor scope on Main.
 */
package com.dorvador.sdk.mediation

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.VideoView

import com.dorvador.sdk.mediation.amazon.PriceConfig
import com.dorvador.sdk.mediation.analytics.AdIdentifierHelper
import com.dorvador.sdk.mediation.analytics.Analytics
import com.dorvador.sdk.mediation.analytics.AnalyticsFactory
import com.dorvador.sdk.mediation.analytics.AnalyticsHelper
import com.dorvador.sdk.mediation.analytics.ErrorConstants
import com.dorvador.sdk.mediation.analytics.ULID
import com.dorvador.sdk.mediation.experiments.AdRequestStrategy
import com.dorvador.sdk.mediation.experiments.ExperimentManagerFactory
import com.dorvador.sdk.mediation.experiments.PreloadAdInitExperiment
import com.dorvador.sdk.mediation.experiments.PreloadAdInitExperimentImpl
import com.dorvador.sdk.mediation.gam.targeting.TargetingEngine
import com.dorvador.sdk.mediation.imavideo.VideoAdAdManager
import com.dorvador.sdk.mediation.util.log
import com.dorvador.sdk.mediation.util.sdkDebugLog

import java.util.concurrent.TimeUnit

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DorvaDorMediationManager(
    private val context: Context,
    private val remoteConfigurationProvider: RemoteConfiguration,
    private val adConfigurationProvider: AdConfigurationProvider
) : CoroutineScope {
    /**
     * SupervisorJob keeps one failed child, such as a load that throws, from cancelling its
     * siblings or the scope itself, so later requests can still launch.
     */
    private val job: CompletableJob = SupervisorJob()
    /**
     * by lazy keeps the provider's answer from the first read for the manager's lifetime, null
     * included; initializeSdk reads it only after fetchConfig has returned true.
     */
    internal val adConfiguration: AdConfiguration? by lazy { adConfigurationProvider.getAdConfiguration() }
    /**
     * Read only in mediationAdConfiguration, where its config becomes pricePoints for SDK.AMAZON
     * and SDK.AMAZON_DIRECT entries.
     */
    private val priceConfig: PriceConfig? by lazy { adConfigurationProvider.getAmazonPricePointConfig() }
    private val videoAdManager: VideoAdAdManager by lazy { VideoAdAdManager() }
    /**
     * Set by every initializeSdk call that does not return early; ensureSdkIsInitialized joins it
     * only while it is active.
     */
    private var initJob: Job? = null
    /**
     * Statuses from the last completed init, replayed to the listener of any later initializeSdk
     * call.
     */
    private var adapterStatuses: List<AdapterStatus> = listOf()
    /**
     * Holds only the most recently launched preload job, which is the one
     * ensurePreloadJobCompleted waits for.
     */
    private var preloadAdJob: Job? = null
    /**
     * Written by the listener built in loadAppOpenAd and shown by showAdIfAvailable.
     */
    private var appOpenAd: MediationAppOpenAd? = null
    /**
     * Main plus the supervisor job, so launch and async in this class run on Main unless a call
     * names another dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main
    internal val analyticsHelper: AnalyticsHelper by lazy {
        AnalyticsHelper(context, AdIdentifierHelper(context))
    }
    /**
     * Filled only during initializeSdk. loadAdsAsync yields no task for an entry whose SDK has no
     * adapter here, and the video paths use it as a presence check.
     */
    private val adapterMap: MutableMap<SDK, Adapter> by lazy { mutableMapOf() }
    /**
     * Its targetingData is read into every MediationAdConfiguration that loadAdsAsync builds, so
     * values set with updateTargetingData reach the adapter requests built after them.
     */
    private val targetingEngine: TargetingEngine by lazy {
        TargetingEngine(context, adConfigurationProvider)
    }

    internal val analytics: Analytics by lazy { AnalyticsFactory.create(context) }
    /**
     * Filled by setListener; a later call with an equal request configuration replaces the earlier
     * wrapper.
     */
    internal val listenersMap = mutableMapOf<AdRequestConfiguration, AdListenersWrapper>()
    private val preloadAdInitExperiment: PreloadAdInitExperiment by lazy {
        PreloadAdInitExperimentImpl(context)
    }

    internal val mutex: Mutex by lazy { Mutex() }
    /**
     * Serializes the backfill loads started by cacheAdAfterAdImpression, so back-to-back
     * impressions refill one after the other instead of overlapping.
     */
    private val cacheAdMutex: Mutex by lazy { Mutex() }

    var fromCustomAdapter: Boolean = false

    fun loadAd(adRequest: AdRequestConfiguration, adsEventListener: MediationAdListener) {
        launch {
            // Waits for a running init and preload, then serves the placement from the cache or
            // loads it; sequential only when the config asks for it.
            LoadAdCoroutine(this@DorvaDorMediationManager, adRequest, adsEventListener)
        }
    }

    /**
     * Runs only when the configuration enables backfill on impression; in that mode
     * loadAdsForPlacement skips its own backfill, so this is the refill path. With no
     * configuration nothing runs.
     */
    internal fun cacheAdAfterAdImpression(adRequest: AdRequestConfiguration) {
        if (adConfiguration?.config?.enableBackfillAdRequestOnAdImpression == true) {
            launch {
                cacheAdMutex.withLock {
                    cacheAd(adRequest)
                }
            }
        }
    }

    /**
     * Loads ads for the placement into AdsCache without serving them, under a fresh reqId logged
     * as AD_REQUEST_BACKFILL. A missing configuration or placement is reported only when a
     * listener is given; with no listener those cases end without a callback and without an error
     * event.
     */
    internal suspend fun cacheAd(adRequest: AdRequestConfiguration, listener: AdsCacheEventListener? = null) {
        val reqId = ULID.generate()
        analytics.logEvent(
            analyticsHelper.createEvent(
                reqId,
                eventType = EventType.AD_REQUEST_BACKFILL,
                mutableMapOf(),
                adType = "",
                placementId = adRequest.placement,
                "",
                ""
            )
        )
        // Copied to a local so the null check smart-casts; a delegated lazy property cannot be
        // smart-cast.
        val adConfiguration = this.adConfiguration
        if (adConfiguration != null) {
            val placement = findPlacementById(adConfiguration, adRequest.placement)
            if (placement != null) {
                cacheAdsForPlacement(adRequest, listener, placement, reqId)
            } else {
                listener?.let {
                    val error = AdError(ErrorConstants.PARAM_PLACEMENT_NOT_FOUND, "Placement not found")
                    val params = mutableMapOf<String, String>()
                    params["errorLog"] = "2"
                    analytics.logEvent(
                        analyticsHelper.createEvent(
                            reqId,
                            eventType = EventType.AD_REQUEST_BACKFILL,
                            params,
                            adType = "",
                            placementId = adRequest.placement,
                            "",
                            ""
                        )
                    )
                    it.onFailure(error)
                }
            }
        } else {
            listener?.let {
                val error = AdError(ErrorConstants.PARAM_CONFIG_NOT_FOUND, "Config not found")
                val params = mutableMapOf<String, String>()
                params["errorLog"] = "1"
                analytics.logEvent(
                    analyticsHelper.createEvent(
                        reqId,
                        eventType = EventType.AD_REQUEST_BACKFILL,
                        params,
                        adType = "",
                        placementId = adRequest.placement,
                        "",
                        ""
                    )
                )
                it.onFailure(error)
            }
        }
    }

    /**
     * Success is judged afterwards by doesAdExistsInCache, which looks at the whole placement
     * cache: an ad cached before this call also yields onAdCached and an AD_CACHED event without
     * errorLog, even if this run loaded nothing.
     */
    private suspend fun cacheAdsForPlacement(adRequest: AdRequestConfiguration, listener: AdsCacheEventListener?, placement: Placement, reqId: String) {
        val strategy = getAdRequestStrategy(placement, adRequest)
        if (strategy == AdRequestStrategy.SEQUENTIAL) {
            cacheAdForPlacementSequential(adRequest, placement, reqId)
        } else {
            cacheAdForPlacementParallel(adRequest, placement, reqId)
        }
        if (doesAdExistsInCache(placement)) {
            listener?.onAdCached()
            analytics.logEvent(
                analyticsHelper.createEvent(
                    reqId,
                    eventType = EventType.AD_CACHED,
                    mutableMapOf(),
                    adType = "",
                    placementId = adRequest.placement,
                    placement.id,
                    ""
                )
            )
        } else {
            listener?.onFailure(AdError(7, "Caching onFailure()"))
            val params = mutableMapOf<String, String>()
            // no ad avail to cache
            params["errorLog"] = "4"
            analytics.logEvent(
                analyticsHelper.createEvent(
                    reqId,
                    eventType = EventType.AD_CACHED,
                    params,
                    adType = "",
                    placementId = adRequest.placement,
                    placement.id,
                    ""
                )
            )
        }
    }

    /**
     * Tiers run one after another, but every adapter in a tier starts at once with the default
     * start, and the tier is fully awaited before the next begins. Every tier runs, whatever
     * earlier ones returned. awaitAll rethrows the first exception from any task of the tier,
     * which ends the loop and propagates to the caller.
     */
    private suspend fun cacheAdForPlacementParallel(adRequest: AdRequestConfiguration, placement: Placement, reqId: String) {
        // Loop through all the request configurations and
        // load ad based on adtype with the config priority
        for (requestConfiguration in placement.requestConfigurations.sortedBy { it.priority }) {
            val deferredList = loadAdsAsync(
                requestConfiguration.sdkAdapters,
                requestConfiguration.adType,
                requestConfiguration.priority,
                placement,
                reqId,
                adRequest,
                headerBiddingAdapters = requestConfiguration.headerBiddingAdapters
            )

            // Failures, including the already-exists result for networks whose ad is cached, are
            // dropped; only AdSuccess data is kept.
            val adCacheItems = deferredList.awaitAll().mapNotNull {
                if (it is AdSuccess) {
                    it.data
                } else {
                    null
                }
            }
            adCacheItems.forEach {
                AdsCache.put(placement.id, it)
            }
        }
    }

    /**
     * Tasks are created with LAZY start, so an adapter is only called when its deferred is
     * awaited; awaiting in list order (adapter priority) makes the calls one at a time. The first
     * success is cached and, through the flag, ends both this tier and every later one. A success
     * with shouldConsider false counts as a success here.
     */
    private suspend fun cacheAdForPlacementSequential(adRequest: AdRequestConfiguration, placement: Placement, reqId: String) {
        // Add condition to stop further API calls
        var isAdAlreadyLoadedInSequential = false
        for (requestConfiguration in placement.requestConfigurations.sortedBy { it.priority }) {
            if (isAdAlreadyLoadedInSequential) {
                continue
            }

            val deferredList = loadAdsAsync(
                requestConfiguration.sdkAdapters,
                requestConfiguration.adType,
                requestConfiguration.priority,
                placement,
                reqId,
                adRequest,
                asyncStartMode = CoroutineStart.LAZY,
                headerBiddingAdapters = requestConfiguration.headerBiddingAdapters
            )

            // Lazy tasks after the winner are never awaited and so never start; a header-bidding
            // entry is the exception, since its wrapper task starts on creation.
            for (deferred in deferredList) {
                val result = deferred.await()
                if (result is AdSuccess) {
                    AdsCache.put(placement.id, result.data)
                    isAdAlreadyLoadedInSequential = true
                    break
                }
            }
        }
    }

    /**
     * Resolves PARALLEL unless the placement carries an experiment with id adRequestFlowExp whose
     * value, fetched per placement from the experiment manager, maps through
     * AdRequestStrategy.fromValue; an unmapped value also falls back to PARALLEL.
     */
    private suspend fun getAdRequestStrategy(placement: Placement, adRequest: AdRequestConfiguration): AdRequestStrategy {
        // Look up the ad request flow experiment of the placement
        val experiment = placement.experiments?.firstOrNull { it.id == "adRequestFlowExp" }
            ?: return AdRequestStrategy.PARALLEL
        val experimentManager = ExperimentManagerFactory.create(adRequest.context, experiment.id)
        return AdRequestStrategy.fromValue(experimentManager.getExperiment(placement.id, experiment))
            ?: AdRequestStrategy.PARALLEL
    }

    /**
     * Only waits while init is running; if initializeSdk was never called or has finished, it
     * returns at once and callers go on with whatever configuration and adapters exist.
     */
    internal suspend fun ensureSdkIsInitialized() {
        if (initJob?.isActive == true) {
            initJob?.join()
        }
    }

    /**
     * Waits only for the job in preloadAdJob; earlier preload jobs are not tracked.
     */
    internal suspend fun ensurePreloadJobCompleted() {
        if (preloadAdJob?.isActive == true) preloadAdJob?.join()
    }

    /**
     * Returns the first placement whose id matches; later entries with the same id are never
     * reached.
     */
    internal fun findPlacementById(adConfiguration: AdConfiguration, id: String): Placement? {
        return adConfiguration.config.placements.find { it.id == id }
    }

    /**
     * A null bidPriceRange is passed to AdsCache.getOrNull as an empty string.
     */
    internal fun getAdOrNullFromCache(
        placement: Placement,
        bidPriceRange: String?
    ): CacheEntry? {
        return AdsCache.getOrNull(placement.id, bidPriceRange ?: "")
    }

    /**
     * Builds the event from the mediation configuration (reqId, placement id, ad unit id, SDK
     * name); when an error is given, its toString goes under errorLog.
     */
    internal fun logAdEvent(
        configuration: MediationAdConfiguration,
        eventType: EventType,
        adType: AdType,
        error: AdError? = null
    ) {
        val params = mutableMapOf<String, String>()
        error?.let {
            params["errorLog"] = it.toString()
        }
        analytics.logEvent(
            analyticsHelper.createEvent(
                configuration.reqId,
                eventType = eventType,
                params,
                adType = adType.name,
                placementId = configuration.placement.id,
                configuration.adUnitId,
                configuration.sdk_name.name
            )
        )
    }

    /**
     * Hands the continuation to AdLoadCallbackListener together with both priorities, the request
     * and this manager; the loaders in this class stay suspended until that continuation is
     * resumed. T must match the ad type the adapter's load method delivers.
     */
    internal fun <T : Ad> createAdLoadCallback(
        configuration: MediationAdConfiguration,
        continuation: CancellableContinuation<AdResult<CacheEntry>>,
        adRequest: AdRequestConfiguration,
        sdkPriority: Double,
        adTypePriority: Double,
        adType: AdType
    ): MediationAdLoadCallback<T, MediationCallback> {
        return AdLoadCallbackListener(continuation, sdkPriority, adTypePriority, configuration, adRequest, this, adType)
    }

    /**
     * Serves the request first, then refills: with backfill on impression off, cacheAd runs in the
     * same coroutine right after the load step returns. With the flag on, cacheAdAfterAdImpression
     * does the refill instead; with no configuration no refill runs.
     */
    internal suspend fun loadAdsForPlacement(adRequest: AdRequestConfiguration, listener: MediationAdListener, placement: Placement, reqId: String) {
        // Get the adRequestFlow experiment value
        val strategy = getAdRequestStrategy(placement, adRequest)
        // Runs before loadAdsAsync, which reads targetingEngine.targetingData for each adapter
        // configuration it builds.
        targetingEngine.updateTargetingData("ACT", strategy.name)
        if (strategy == AdRequestStrategy.SEQUENTIAL) {
            loadAdsForPlacementSequential(adRequest, listener, placement, reqId)
        } else {
            loadAdForPlacementParallel(placement, reqId, adRequest, listener)
        }
        val adConfiguration = this.adConfiguration
        if (adConfiguration != null && !adConfiguration.config.enableBackfillAdRequestOnAdImpression) {
            // If enableBackfillAdRequestOnAdImpression is true, we will cache ad when ad is shown
            cacheAd(adRequest)
        }
    }

    /**
     * Like the sequential cache path, but the first success is also dispatched from the cache to
     * the listener at once. If no adapter in any tier succeeds, the listener gets PARAM_NO_FILL
     * and an AD_RESPONSE event is logged.
     */
    private suspend fun loadAdsForPlacementSequential(adRequest: AdRequestConfiguration, listener: MediationAdListener, placement: Placement, reqId: String) {
        // Add condition to stop further API calls
        var isAdAlreadyLoadedInSequential = false
        for (requestConfiguration in placement.requestConfigurations.sortedBy { it.priority }) {
            if (isAdAlreadyLoadedInSequential) {
                continue
            }

            val deferredList = loadAdsAsync(
                requestConfiguration.sdkAdapters,
                requestConfiguration.adType,
                requestConfiguration.priority,
                placement,
                reqId,
                adRequest,
                asyncStartMode = CoroutineStart.LAZY,
                headerBiddingAdapters = requestConfiguration.headerBiddingAdapters
            )

            for (deferred in deferredList) {
                val result = deferred.await()
                if (result is AdSuccess) {
                    AdsCache.put(placement.id, result.data)
                    isAdAlreadyLoadedInSequential = true
                    // The dispatch takes an ad from AdsCache rather than using result.data
                    // directly, so the ad served is whichever the cache gives for the placement.
                    dispatchAdLoadedEventFromAdsCache(
                        reqId,
                        placement,
                        listener,
                        adRequest
                    )
                    break
                }
            }
        }

        if (!isAdAlreadyLoadedInSequential) {
            listener.onFailure(AdError(ErrorConstants.PARAM_NO_FILL, "No fill"))
            val params = mutableMapOf<String, String>()
            // Send no match error response while requesting to adServer
            params["errorLog"] = "3"
            analytics.logEvent(
                analyticsHelper.createEvent(
                    reqId,
                    eventType = EventType.AD_RESPONSE,
                    params,
                    adType = "",
                    placementId = adRequest.placement,
                    placement.id,
                    ""
                )
            )
        }
    }

    /**
     * Each tier starts all its adapters together. awaitHighestPriorityAdResult may dispatch early
     * from its callback; otherwise the tier can dispatch after awaitAll if the cache now holds an
     * ad. Lower tiers keep loading after a dispatch and only fill the cache, and
     * isDispatchCachedAd, shared across tiers, keeps the listener from being served twice: tier 1
     * dispatches, tier 2 still runs and caches.
     */
    private suspend fun loadAdForPlacementParallel(placement: Placement, reqId: String, adRequest: AdRequestConfiguration, listener: MediationAdListener) {
        // ensure that ad is not dispatched if higher priority has already dispatched the cached
        // ad before second priority tried to dispatch the cached ad
        var isDispatchCachedAd = false
        for (requestConfiguration in placement.requestConfigurations.sortedBy { it.priority }) {
            val deferredList = loadAdsAsync(
                requestConfiguration.sdkAdapters,
                requestConfiguration.adType,
                requestConfiguration.priority,
                placement,
                reqId,
                adRequest,
                headerBiddingAdapters = requestConfiguration.headerBiddingAdapters
            )

            // The callback caches the winner and dispatches only if no earlier tier or callback
            // already did.
            awaitHighestPriorityAdResult(
                placement,
                deferredList
            ) { adSuccess ->
                AdsCache.put(placement.id, adSuccess.data)
                if (!isDispatchCachedAd) {
                    isDispatchCachedAd = true
                    dispatchAdLoadedEventFromAdsCache(reqId, placement, listener, adRequest)
                }
            }

            // awaitAll waits for the whole tier even after an early dispatch, and rethrows the
            // first task exception, which ends the load before the no-fill check.
            val adCacheItems = deferredList.awaitAll().mapNotNull {
                if (it is AdSuccess) {
                    it.data
                } else {
                    null
                }
            }

            adCacheItems.forEach {
                AdsCache.put(placement.id, it)
            }

            // Covers tiers where the early path did not fire, for instance when a lower-priority
            // adapter finished first; any ad now in the placement cache, one cached before this
            // request included, is served.
            if (!isDispatchCachedAd && doesAdExistsInCache(placement)) {
                isDispatchCachedAd = true
                dispatchAdLoadedEventFromAdsCache(reqId, placement, listener, adRequest)
            }
        }
        // Reached only when no tier dispatched; same no-fill report as the sequential path.
        if (!isDispatchCachedAd) {
            listener.onFailure(AdError(ErrorConstants.PARAM_NO_FILL, "No fill"))
            val params = mutableMapOf<String, String>()
            // Send no match error response while requesting to adServer
            params["errorLog"] = "3"
            analytics.logEvent(
                analyticsHelper.createEvent(
                    reqId,
                    eventType = EventType.AD_RESPONSE,
                    params,
                    adType = "",
                    placementId = adRequest.placement,
                    placement.id,
                    ""
                )
            )
        }
    }

    /**
     * NATIVE_CUSTOM with a null or empty nativeCustomFormatId becomes NATIVE, so that entry is
     * loaded through loadNativeAd; with a format id it stays NATIVE_CUSTOM. Every other type
     * passes through unchanged.
     */
    private fun getEffectiveAdType(adType: AdType, adapter: SdkAdapter): AdType {
        return if (adType == AdType.NATIVE_CUSTOM) {
            // check if native custom format id is available or not
            // if available then keep AdType as NATIVE_CUSTOM else switch to NATIVE
            if (!adapter.nativeCustomFormatId.isNullOrEmpty()) AdType.NATIVE_CUSTOM else AdType.NATIVE
        } else {
            adType
        }
    }

    /**
     * Turns one tier's adapter entries, in ascending adapter priority, into deferred results in
     * that same order. An entry adds nothing when the preload filter drops it, it fails the
     * version check, or its SDK has no adapter in adapterMap (the let yields null), so the list
     * can be shorter than sdkAdapters or empty. With LAZY start a task waits until awaited; with
     * DEFAULT it begins at once on Main.
     */
    private suspend fun loadAdsAsync(
        sdkAdapters: List<SdkAdapter>,
        adType: AdType?,
        priority: Double,
        placement: Placement,
        reqId: String,
        adRequest: AdRequestConfiguration,
        isFromPreload: Boolean = false,
        asyncStartMode: CoroutineStart = CoroutineStart.DEFAULT,
        isHeaderBidding: Boolean = false,
        headerBiddingAdapters: List<SdkAdapter>? = null
    ): MutableList<Deferred<AdResult<CacheEntry>>> {
        val adResultList = mutableListOf<Deferred<AdResult<CacheEntry>>>()
        for (sdkAdConfig in sdkAdapters.sortedBy { it.priority }) {
            if (adType == null) {
                throw Throwable("Unsupported ad type")
            }

            /**
             * Used for Preload initialisation experiment
             */
            if (isFromPreload) {
                // A null preloadEnabledAdapters list disables this filter; otherwise only the
                // listed SDK names are preloaded.
                val preloadOnlyAdapters = adConfiguration?.config?.preloadEnabledAdapters
                if (preloadOnlyAdapters != null &&
                    !preloadOnlyAdapters.contains(sdkAdConfig.name)
                ) continue
            }

            // check if header bidding adapter exist in adapter list
            val minSdkVersion = adConfiguration?.config?.adPartners?.firstOrNull { it.name == sdkAdConfig.name }?.minSdkVersion
            val nestedSdkAdapters: List<SdkAdapter>? = sdkAdConfig.sdkAdapters

            // The first matching branch wins. A partner whose minSdkVersion is above this build
            // yields no task; a partner missing from adPartners has a null minimum and passes. A
            // header-bidding entry without nested adapters falls through to the cache checks
            // below.
            val result: Deferred<AdResult<CacheEntry>>? = when {
                !sdkVersionCompatibility(minSdkVersion) -> null
                // A header-bidding entry loads its nested adapters through a recursive call, which
                // passes isHeaderBidding as true. The nested tasks are collapsed into one deferred
                // by selectHighestBid.
                sdkAdConfig.name == SDK.HEADER_BIDDING && nestedSdkAdapters != null -> {
                    // load ad from header bidding
                    sdkDebugLog("CustomMediationEvent", "Header bidding adapter called")
                    // Nested entries go through the same filters, so a nested partner without an
                    // adapter yields no task and one with a cached ad yields the already-exists
                    // failure.
                    val deferredList = loadAdsAsync(
                        nestedSdkAdapters,
                        adType,
                        priority,
                        placement,
                        reqId,
                        adRequest,
                        isFromPreload,
                        asyncStartMode = asyncStartMode,
                        true
                    )
                    // This async uses the default start even when asyncStartMode is LAZY, so it
                    // begins on creation and its awaitAll then starts the nested lazy tasks.
                    async { selectHighestBid(deferredList) }
                }

                // If an ad for this sdk, ad unit and type is already cached for the placement, the
                // network is skipped. An "already exists" failure is returned, which callers treat as
                // a non-success.
                AdsCache.doesAdExistForSdk(
                    placement.id,
                    sdkAdConfig.name,
                    sdkAdConfig.adUnitId,
                    adType
                ) -> {
                    // do not call the network if the ad for the current sdk is already available
                    alreadyExistsResultAsync()
                }

                else -> {
                    // If there is already an ad in cache for this ad unit, return this ad
                    val cachedAdEntry =
                        AdsCache.getAdOrNullForAdUnitId(sdkAdConfig.adUnitId, adRequest.placement)
                    // A cached entry resolves at once as AdSuccess, so in parallel mode it can be
                    // the first result the tier sees.
                    if (cachedAdEntry != null) {
                        cachedEntryResultAsync(cachedAdEntry)
                    } else {
                        // Each branch builds a fresh MediationAdConfiguration and passes the tier
                        // priority as adTypePriority and the entry's own priority as sdkPriority;
                        // a missing adapter makes the branch yield null.
                        when (getEffectiveAdType(adType, sdkAdConfig)) {
                            AdType.BANNER -> {
                                adapterMap[sdkAdConfig.name]?.let {
                                    loadBannerAd(
                                        it,
                                        mediationAdConfiguration(
                                            reqId,
                                            placement,
                                            sdkAdConfig,
                                            adRequest,
                                            targetingEngine.targetingData,
                                            isHeaderBidding
                                        ),
                                        priority,
                                        sdkAdConfig.priority,
                                        adRequest,
                                        asyncStartMode
                                    )
                                }
                            }

                            AdType.NATIVE -> {
                                adapterMap[sdkAdConfig.name]?.let {
                                    loadNativeAd(
                                        it,
                                        mediationAdConfiguration(
                                            reqId,
                                            placement,
                                            sdkAdConfig,
                                            adRequest,
                                            targetingEngine.targetingData,
                                            isHeaderBidding
                                        ),
                                        priority,
                                        sdkAdConfig.priority,
                                        adRequest,
                                        asyncStartMode
                                    )
                                }
                            }

                            AdType.INTERSTITIAL -> {
                                adapterMap[sdkAdConfig.name]?.let {
                                    loadInterstitialAd(
                                        it,
                                        mediationAdConfiguration(
                                            reqId,
                                            placement,
                                            sdkAdConfig,
                                            adRequest,
                                            targetingEngine.targetingData,
                                            isHeaderBidding
                                        ),
                                        priority,
                                        sdkAdConfig.priority,
                                        adRequest,
                                        asyncStartMode
                                    )
                                }
                            }

                            AdType.REWARDED -> {
                                adapterMap[sdkAdConfig.name]?.let {
                                    loadRewarded(
                                        it,
                                        mediationAdConfiguration(
                                            reqId,
                                            placement,
                                            sdkAdConfig,
                                            adRequest,
                                            targetingEngine.targetingData,
                                            isHeaderBidding
                                        ),
                                        priority,
                                        sdkAdConfig.priority,
                                        adRequest,
                                        asyncStartMode
                                    )
                                }
                            }

                            AdType.REWARDED_INTERSTITIAL -> {
                                adapterMap[sdkAdConfig.name]?.let {
                                    loadRewardedInterstitialAd(
                                        it,
                                        mediationAdConfiguration(
                                            reqId,
                                            placement,
                                            sdkAdConfig,
                                            adRequest,
                                            targetingEngine.targetingData,
                                            isHeaderBidding
                                        ),
                                        priority,
                                        sdkAdConfig.priority,
                                        adRequest,
                                        asyncStartMode
                                    )
                                }
                            }

                            AdType.UNIFIED -> {
                                adapterMap[sdkAdConfig.name]?.let {
                                    loadUnifiedAd(
                                        it,
                                        mediationAdConfiguration(
                                            reqId,
                                            placement,
                                            sdkAdConfig,
                                            adRequest,
                                            targetingEngine.targetingData,
                                            isHeaderBidding
                                        ),
                                        priority,
                                        sdkAdConfig.priority,
                                        adRequest,
                                        asyncStartMode
                                    )
                                }
                            }

                            // Reached only when getEffectiveAdType kept NATIVE_CUSTOM, that is,
                            // when the entry carries a format id.
                            AdType.NATIVE_CUSTOM -> {
                                adapterMap[sdkAdConfig.name]?.let {
                                    loadNativeCustomFormatAd(
                                        it,
                                        mediationAdConfiguration(
                                            reqId,
                                            placement,
                                            sdkAdConfig,
                                            adRequest,
                                            targetingEngine.targetingData,
                                            isHeaderBidding
                                        ),
                                        priority,
                                        sdkAdConfig.priority,
                                        adRequest,
                                        asyncStartMode
                                    )
                                }
                            }

                            AdType.APP_OPEN -> {
                                adapterMap[sdkAdConfig.name]?.let {
                                    loadAppOpenAd(
                                        it,
                                        mediationAdConfiguration(
                                            reqId,
                                            placement,
                                            sdkAdConfig,
                                            adRequest,
                                            targetingEngine.targetingData,
                                            isHeaderBidding
                                        ),
                                        priority,
                                        sdkAdConfig.priority,
                                        adRequest,
                                        asyncStartMode
                                    )
                                }
                            }

                            // Adapter.loadUnifiedAoiAd delivers a MediationAppOpenAd, the same ad
                            // type as the app open path.
                            AdType.UNIFIED_AOI -> {
                                adapterMap[sdkAdConfig.name]?.let {
                                    loadUnifiedAoiAd(
                                        it,
                                        mediationAdConfiguration(
                                            reqId,
                                            placement,
                                            sdkAdConfig,
                                            adRequest,
                                            targetingEngine.targetingData,
                                            isHeaderBidding
                                        ),
                                        priority,
                                        sdkAdConfig.priority,
                                        adRequest,
                                        asyncStartMode
                                    )
                                }
                            }

                            // Thrown outside any async, so it escapes loadAdsAsync itself; video
                            // tiers are served only by loadVideoAd and showVideoAdIfAvailable.
                            AdType.VIDEO -> {
                                throw UnsupportedOperationException("Video ads are not supported")
                            }
                        }
                    }
                }
            }

            // Only non-null results are added, which is how the skipped cases above drop out of
            // the list.
            result?.let {
                adResultList.add(result)
            }
        }
        return adResultList
    }

    /**
     * Dispatches the cached ad of the placement to the listener on the main thread
     */
    internal suspend fun dispatchAdLoadedEventFromAdsCache(
        reqId: String,
        placement: Placement,
        listener: MediationAdListener,
        adRequest: AdRequestConfiguration,
        fromCache: Boolean = false
    ) {
        // Takes one ad from the cache and dispatches it on Main with its click and impression
        // actions; a miss loads the placement again. fromCache is sent with the impression as "cl".
        withContext(Dispatchers.Main) {
            AdLoadCoroutine(this@DorvaDorMediationManager, reqId, placement, listener, adRequest, fromCache).run()
        }
    }

    /**
     * Runs the adapter request in a child async on Main, so the adapter's load method is called on
     * the main thread; with LAZY start nothing happens until the deferred is awaited. The other
     * load wrappers below follow the same pattern with their own request helper.
     */
    private fun loadBannerAd(
        adapter: Adapter,
        mediationAdConfiguration: MediationAdConfiguration,
        adTypePriority: Double,
        sdkPriority: Double,
        adRequest: AdRequestConfiguration,
        asyncStartMode: CoroutineStart = CoroutineStart.DEFAULT
    ): Deferred<AdResult<CacheEntry>> {
        return async(
            Dispatchers.Main,
            asyncStartMode
        ) {
            loadBannerFromAdapter(sdkPriority, adTypePriority, adRequest, adapter, mediationAdConfiguration)
        }
    }

    private fun loadInterstitialAd(
        adapter: Adapter,
        mediationAdConfiguration: MediationAdConfiguration,
        adTypePriority: Double,
        sdkPriority: Double,
        adRequest: AdRequestConfiguration,
        asyncStartMode: CoroutineStart = CoroutineStart.DEFAULT
    ): Deferred<AdResult<CacheEntry>> {
        return async(
            Dispatchers.Main,
            asyncStartMode
        ) {
            requestInterstitialAd(sdkPriority, adTypePriority, adRequest, this@DorvaDorMediationManager, adapter, mediationAdConfiguration)
        }
    }

    private fun loadNativeAd(
        adapter: Adapter,
        mediationAdConfiguration: MediationAdConfiguration,
        adTypePriority: Double,
        sdkPriority: Double,
        adRequest: AdRequestConfiguration,
        asyncStartMode: CoroutineStart = CoroutineStart.DEFAULT
    ): Deferred<AdResult<CacheEntry>> {
        return async(
            Dispatchers.Main,
            asyncStartMode
        ) {
            loadNativeAdRequest(this@DorvaDorMediationManager, mediationAdConfiguration, adapter, sdkPriority, adTypePriority, adRequest)
        }
    }

    private fun loadNativeCustomFormatAd(
        adapter: Adapter,
        mediationAdConfiguration: MediationAdConfiguration,
        adTypePriority: Double,
        sdkPriority: Double,
        adRequest: AdRequestConfiguration,
        asyncStartMode: CoroutineStart = CoroutineStart.DEFAULT
    ): Deferred<AdResult<CacheEntry>> {
        return async(
            Dispatchers.Main,
            asyncStartMode
        ) {
            loadNativeCustomFormatAdRequest(this@DorvaDorMediationManager, mediationAdConfiguration, adapter, sdkPriority, adTypePriority, adRequest)
        }
    }

    private fun loadRewarded(
        adapter: Adapter,
        mediationAdConfiguration: MediationAdConfiguration,
        adTypePriority: Double,
        sdkPriority: Double,
        adRequest: AdRequestConfiguration,
        asyncStartMode: CoroutineStart = CoroutineStart.DEFAULT
    ): Deferred<AdResult<CacheEntry>> {
        return async(
            Dispatchers.Main,
            asyncStartMode
        ) {
            runRewardedLoad(this@DorvaDorMediationManager, mediationAdConfiguration, adapter, sdkPriority, adTypePriority, adRequest)
        }
    }

    private fun loadRewardedInterstitialAd(
        adapter: Adapter,
        mediationAdConfiguration: MediationAdConfiguration,
        adTypePriority: Double,
        sdkPriority: Double,
        adRequest: AdRequestConfiguration,
        asyncStartMode: CoroutineStart = CoroutineStart.DEFAULT
    ): Deferred<AdResult<CacheEntry>> {
        return async(
            Dispatchers.Main,
            asyncStartMode
        ) {
            runRewardedInterstitialLoad(this@DorvaDorMediationManager, mediationAdConfiguration, adapter, sdkPriority, adTypePriority, adRequest)
        }
    }

    private fun loadUnifiedAd(
        adapter: Adapter,
        mediationAdConfiguration: MediationAdConfiguration,
        adTypePriority: Double,
        sdkPriority: Double,
        adRequest: AdRequestConfiguration,
        asyncStartMode: CoroutineStart = CoroutineStart.DEFAULT
    ): Deferred<AdResult<CacheEntry>> {
        return async(
            Dispatchers.Main,
            asyncStartMode
        ) {
            awaitUnifiedAd(this@DorvaDorMediationManager, mediationAdConfiguration, adapter, sdkPriority, adTypePriority, adRequest)
        }
    }

    private fun loadAppOpenAd(
        adapter: Adapter,
        mediationAdConfiguration: MediationAdConfiguration,
        adTypePriority: Double,
        sdkPriority: Double,
        adRequest: AdRequestConfiguration,
        asyncStartMode: CoroutineStart = CoroutineStart.DEFAULT
    ): Deferred<AdResult<CacheEntry>> {
        return async(
            Dispatchers.Main,
            asyncStartMode
        ) {
            requestAppOpenAd(sdkPriority, adTypePriority, adRequest, this@DorvaDorMediationManager, adapter, mediationAdConfiguration)
        }
    }

    private fun loadUnifiedAoiAd(
        adapter: Adapter,
        mediationAdConfiguration: MediationAdConfiguration,
        adTypePriority: Double,
        sdkPriority: Double,
        adRequest: AdRequestConfiguration,
        asyncStartMode: CoroutineStart = CoroutineStart.DEFAULT
    ): Deferred<AdResult<CacheEntry>> {
        return async(
            Dispatchers.Main,
            asyncStartMode
        ) {
            awaitUnifiedAoiAd(this@DorvaDorMediationManager, mediationAdConfiguration, adapter, sdkPriority, adTypePriority, adRequest)
        }
    }

    /**
     * Maps one adapter entry plus the request into what the adapter receives. ttl is given in
     * minutes and converted to milliseconds, so a ttl of 30 becomes 1,800,000. pricePoints is set
     * only for SDK.AMAZON and SDK.AMAZON_DIRECT entries, targeting entries with null values are
     * dropped, and sizes become MediationAdSize values or null when the entry has none.
     */
    private fun mediationAdConfiguration(
        reqId: String,
        placement: Placement,
        sdkAdapter: SdkAdapter,
        adRequest: AdRequestConfiguration,
        targetingData: Map<String, String?>,
        isHeaderBidding: Boolean = false
    ): MediationAdConfiguration {
        return MediationAdConfiguration(
            reqId = reqId,
            placement = placement,
            sdk_name = sdkAdapter.name,
            context = adRequest.context,
            adUnitId = sdkAdapter.adUnitId,
            nativeCustomFormatId = sdkAdapter.nativeCustomFormatId,
            adSize = sdkAdapter.sizes?.map { MediationAdSize(it.width, it.height, it.id) },
            publisherProvidedId = adRequest.publisherProvidedId,
            customTargetingValues = adRequest.getCustomTargetingValues(),
            pricePoints = if ((sdkAdapter.name == SDK.AMAZON_DIRECT || sdkAdapter.name == SDK.AMAZON)) priceConfig?.config else null,
            adaptiveAdWidth = adRequest.adaptiveAdWidth,
            adaptiveAdHeight = adRequest.adaptiveAdHeight,
            adaptiveType = adRequest.adaptiveType,
            adTargeting = targetingData.filterValues { it != null }.mapValues { it.value!! },
            ttl = TimeUnit.MINUTES.toMillis(sdkAdapter.ttl.toLong()),
            mmPartner = sdkAdapter.mmpartner,
            isHeadersBinding = isHeaderBidding,
            eCPM = sdkAdapter.eCPM
        )
    }

    /**
     * Initialize the sdk
     */
    fun initializeSdk(
        context: Context,
        listener: InitializationListener? = null,
        testMode: Boolean
    ) {
        // init Analytics and logger
        AdLogger.initialize(analytics, analyticsHelper)

        // Only an already completed init returns early, answering with the statuses it got. A
        // call made while init is still running launches a new job, and initJob then refers to
        // that new job.
        if (initJob?.isCompleted == true) {
            sdkDebugLog("CustomMediationEvent", "SDK already initialized")
            // Replays the stored statuses; the new testMode and listener do not start another
            // init.
            listener?.onInitializationComplete(adapterStatuses)
            return
        }
        // The job runs on Main; its adapter inits are child asyncs started together, and the
        // listener hears nothing until every one has finished.
        initJob = launch {
            // These track the last partner the loop reached, and the EXCEPTION event in onFailure
            // reports them.
            var adPartner = ""
            var adKey = ""
            runCatching {
                // fetch all the configurations
                fetchConfig()
                // A null configuration ends the job without calling the listener.
                val adConfiguration = this@DorvaDorMediationManager.adConfiguration ?: return@launch
                // register all the adapters
                val initAdaptersList = mutableListOf<Deferred<AdapterStatus>>()
                for (adConfig in adConfiguration.config.adPartners) {
                    // Disabled partners and partners whose minSdkVersion is above this build get
                    // no adapter, so every later load skips them.
                    if (adConfig.isEnabled && sdkVersionCompatibility(adConfig.minSdkVersion)) {
                        // create the adapter instance
                        val adapter = MediationAdapterFactory.createAdapter(adConfig.name)
                        // A second partner entry with the same name replaces the first in
                        // adapterMap, though both are initialized.
                        adapterMap[adConfig.name] = adapter
                        adPartner = adConfig.name.toString()
                        adKey = adConfig.settings.key
                        // log the event
                        analytics.logEvent(
                            analyticsHelper.createEvent(
                                "",
                                eventType = EventType.INIT_REQUEST,
                                mapOf("sdkKey" to adKey),
                                adType = "",
                                placementId = "",
                                "",
                                adPartner
                            )
                        )
                        // initialize the ad partners
                        val deferred = initializeSdk(
                            adapter,
                            context,
                            adConfig.name.toString(),
                            MediationConfiguration(adConfig.settings.key, adConfig.settings.integrationVersion, testMode)
                        )
                        initAdaptersList.add(deferred)
                    }
                }
                // awaitAll rethrows the first init failure into onFailure below, so no statuses
                // are stored and preload does not run.
                val adapterStatusList = initAdaptersList.awaitAll()
                adapterStatuses = adapterStatusList

                // preloadAds only launches its preload jobs, in the manager scope rather than as
                // children of this job, so initJob completes once they are launched, not once they
                // finish.
                withContext(Dispatchers.Main) {
                    listener?.onInitializationComplete(adapterStatusList)
                    preloadAds(context, adConfiguration)
                }
            }.onFailure { e ->
                listener?.onInitializationComplete(listOf())
                // Log the exceptions in analytics
                analytics.logEvent(
                    analyticsHelper.createEvent(
                        ULID.generate(),
                        eventType = EventType.EXCEPTION,
                        mapOf("message" to (e.message ?: ""), "sdkKey" to adKey),
                        adType = "",
                        placementId = "",
                        "",
                        adPartner
                    )
                )
            }
        }
    }

    private suspend fun fetchConfig(): Boolean {
        // Suspends until FetchConfigListener resumes the continuation with the fetch result;
        // cancelling the init job cancels this wait.
        val fetched = suspendCancellableCoroutine<Boolean> { continuation ->
            remoteConfigurationProvider.initConfig(context, FetchConfigListener(continuation))
        }
        // A failed fetch throws into the runCatching in initializeSdk. That path reports an empty
        // status list and logs an EXCEPTION event.
        if (!fetched) {
            throw Exception("Remote config fetch failed")
        }
        // Reaching this point means the fetch succeeded, so the value returned is true.
        return fetched
    }

    /**
     * The adapter reports through AdapterInitializationCallback, which logs INIT_RESPONSE.
     */
    private fun initializeSdk(
        adapter: Adapter,
        context: Context,
        adPartnerName: String,
        mediationConfiguration: MediationConfiguration
    ): Deferred<AdapterStatus> {
        // Started in the manager scope, so each adapter init runs concurrently with the others as
        // its own child on Main.
        return async {
            initializeSdkAdapter(adapter, context, mediationConfiguration, this@DorvaDorMediationManager, adPartnerName)
        }
    }

    private fun sdkVersionCompatibility(minSdkVersion: String?): Boolean {
        val minAdapterVersion = minSdkVersion?.split("_")?.map { it.toInt() }
        // The versions are compared part by part: a minSdkVersion of "1_3_10" passes for 1.3.15,
        // "1_10_0" does not. A null minimum always passes. A part that is not a number makes
        // toInt throw NumberFormatException.
        val sdkVersion = "1.3.15".split(".").map { it.toInt() }
        if (minAdapterVersion == null) {
            return true
        }
        // zip pairs parts only up to the shorter list, and the first differing pair decides. If
        // every shared part matches, any extra parts of the minimum must be zero: "1_3_15" and
        // "1_3_15_0" pass, "1_3_15_1" fails, and "1_3" passes since nothing is left over.
        val differing = minAdapterVersion.zip(sdkVersion).firstOrNull { (min, sdk) -> min != sdk }
        return if (differing != null) differing.first < differing.second else minAdapterVersion.drop(sdkVersion.size).all { it == 0 }
    }

    internal fun setListener(
        requestConfiguration: AdRequestConfiguration,
        adListenersWrapper: AdListenersWrapper
    ) {
        listenersMap[requestConfiguration] = adListenersWrapper
    }

    /**
     * Unlike loadAd, this path does not hold the mutex, does not wait for preload, and logs no
     * request event. An ad from the cache is dispatched with its callbacks pointed at this request,
     * as loadAd's cache path does, without triggering a backfill.
     */
    fun loadAdForCustomEvent(adRequest: AdRequestConfiguration, adsEventListener: MediationAdListener) {
        launch {
            ensureSdkIsInitialized()
            // A null configuration leaves placement null as well, so that case is reported as
            // placement not found rather than config not found.
            val placement = adConfiguration?.let { findPlacementById(it, adRequest.placement) }
            if (placement == null) {
                adsEventListener.onFailure(AdError(ErrorConstants.PARAM_PLACEMENT_NOT_FOUND, "Placement not found"))
                return@launch
            }
            val adFromCache = getAdOrNullFromCache(placement, adRequest.yieldGroupBidPriceRange)
            if (adFromCache != null) {
                AdLoadCoroutine(this@DorvaDorMediationManager, ULID.generate(), placement, adsEventListener, adRequest, true, adFromCache).run()
            } else {
                // A miss goes through the full load under a fresh reqId, which may start a
                // backfill afterwards.
                loadAdsForPlacement(adRequest, adsEventListener, placement, ULID.generate())
            }
        }
    }

    /**
     * Returns without doing anything when there is no configuration or no
     * preloadAdOnInitExperiment; otherwise the count update runs in a launched coroutine, so this
     * call returns before it is stored.
     */
    fun incrementAdUnitViewCount(map: AdCacheMap) {
        // Increment Preload ad experiment
        val experiments: List<Experiment> = adConfiguration?.config?.experiments ?: return
        val preloadExperiment =
            experiments.find { it.id == "preloadAdOnInitExperiment" }
                ?: return
        launch {
            preloadAdInitExperiment.incrementViewCount(map, preloadExperiment)
        }
    }

    /**
     * Preloads one placement restricted to the given ad unit ids. Each call replaces preloadAdJob,
     * so a request waiting on preload follows only the newest one.
     */
    private fun preloadAd(
        adRequest: AdRequestConfiguration,
        adUnitIds: List<String>,
        listener: AdsCacheEventListener? = null
    ) {
        preloadAdJob = launch {
            // check if config is fetched from server
            val adConfiguration = this@DorvaDorMediationManager.adConfiguration
            if (adConfiguration == null) {
                listener?.onFailure(AdError(ErrorConstants.PARAM_CONFIG_NOT_FOUND, "Config not found"))
                return@launch
            }

            // check if the placement id is available in the initialize configuration; the filter
            // below writes to a copy, so the kept configuration's placement keeps all its tiers
            val placement = findPlacementById(adConfiguration, adRequest.placement)
                ?.let { it.copy(requestConfigurations = it.requestConfigurations.map { config -> config.copy() }) }

            if (placement == null) {
                listener?.onFailure(AdError(ErrorConstants.PARAM_PLACEMENT_NOT_FOUND, "Placement not found"))
                // An unknown placement is also passed to removePlacement on the preload
                // experiment.
                preloadAdInitExperiment.removePlacement(adRequest.placement)
                return@launch
            }

            // filter the sdk adapter list based on the ad unit id
            val requestConfigurations = mutableListOf<RequestConfiguration>()
            // loop through all request config and filter sdkAdaptersList
            placement.requestConfigurations.forEach { requestConfiguration ->
                requestConfiguration.sdkAdapters =
                    requestConfiguration.sdkAdapters.filter {
                        // A tier with ad units A and B plus a header-bidding entry, given
                        // adUnitIds [B], keeps B and the header-bidding entry; a tier whose
                        // entries all drop out is removed. Nested header-bidding adapters are not
                        // filtered by ad unit here; loadAdsAsync applies preloadEnabledAdapters to
                        // them.
                        adUnitIds.contains(it.adUnitId) || it.name == SDK.HEADER_BIDDING // if request config has header bidding
                    }
                if (requestConfiguration.sdkAdapters.isNotEmpty()) {
                    requestConfigurations.add(requestConfiguration)
                }
            }

            // Assigns the filtered tiers to the copy only.
            placement.requestConfigurations = requestConfigurations

            preloadAdForPlacement(adRequest, listener, placement)
        }
    }

    /**
     * Same tier loop as the parallel cache path, but with isFromPreload set and one reqId for the
     * whole preload. This method logs no event of its own, and the listener outcome again reflects
     * any ad in the placement cache.
     */
    private suspend fun preloadAdForPlacement(
        adRequest: AdRequestConfiguration,
        listener: AdsCacheEventListener?,
        placement: Placement
    ) {
        val reqId = ULID.generate()
        // Loop through all the request configurations and
        // load ad based on adtype with the config priority
        for (requestConfiguration in placement.requestConfigurations.sortedBy { it.priority }) {
            val deferredList = loadAdsAsync(
                requestConfiguration.sdkAdapters,
                requestConfiguration.adType,
                requestConfiguration.priority,
                placement,
                reqId,
                adRequest,
                isFromPreload = true,
                headerBiddingAdapters = requestConfiguration.headerBiddingAdapters
            )

            val adCacheItems = deferredList.awaitAll().mapNotNull {
                if (it is AdSuccess) {
                    it.data
                } else {
                    null
                }
            }
            adCacheItems.forEach {
                AdsCache.put(placement.id, it)
            }
        }

        if (doesAdExistsInCache(placement)) {
            listener?.onAdCached()
        } else {
            listener?.onFailure(AdError(7, "Caching onFailure()"))
        }
    }

    internal fun doesAdExistsInCache(placement: Placement) = AdsCache.exists(placement.id)

    /**
     * Does nothing unless the configuration carries preloadAdOnInitExperiment and the experiment
     * returns a non-empty map. Each placement gets a default request built from the given context
     * and one preloadAd call with no listener, so results show only in AdsCache.
     */
    internal suspend fun preloadAds(context: Context, adConfiguration: AdConfiguration?) {
        // if config is not available then return
        val experiment = adConfiguration?.config?.experiments?.find {
                experiment ->
            experiment.id == "preloadAdOnInitExperiment"
        } ?: return
        // Fetch the top ad unit ids grouped by placement
        val preloadedAdsMap = preloadAdInitExperiment.getTopAdUnitIdsGroupedByPlacement(experiment)
        // isNullOrEmpty on the keys of a null map is true as well, so this passes only for a
        // non-null map with at least one placement.
        if (preloadedAdsMap?.keys.isNullOrEmpty().not()) {
            preloadedAdsMap?.forEach { (placementId, adUnitIds) ->
                val adRequest = AdRequestConfiguration.builder(context, placementId).build()
                preloadAd(adRequest, adUnitIds)
            }
        }
    }

    /**
     * Logs the request at once, then hands every registered adapter of every VIDEO tier, in tier
     * priority order, to videoAdManager.loadAd; it does not stop at the first. With no VIDEO tier
     * or no registered adapter the listener gets no callback from here, and this path does not
     * wait for init.
     */
    fun loadVideoAd(context: Context, descriptionUrl: String, viewGroup: ViewGroup, videoView: VideoView?, mediaController: MediaController?, audioManager: AudioManager, adRequest: AdRequestConfiguration, adEventlistener: VideoAdEventsListener) {
        val reqId = ULID.generate()
        analytics.logEvent(
            analyticsHelper.createEvent(
                reqId, eventType = EventType.AD_REQUEST,
                mapOf(
                    "placementId" to adRequest.placement,
                    "isRequest" to "true"
                ),
                adType = AdType.VIDEO.name,
                placementId = adRequest.placement,
                "",
                SDK.GAM.name
            )
        )
        launch {
            val adConfig = adConfiguration
            if (adConfig != null) {
                val placement = findPlacementById(adConfig, adRequest.placement)
                if (placement != null) {
                    for (requestConfiguration in placement.requestConfigurations.sortedBy { it.priority }) {
                        if (requestConfiguration.adType == AdType.VIDEO) {
                            for (adapter in requestConfiguration.sdkAdapters) {
                                // adapterMap serves only as a presence check; the configuration
                                // passed carries the entry's slot and duration bounds and no
                                // targeting.
                                if (adapterMap[adapter.name] != null) {
                                    videoAdManager.loadAd(
                                        context,
                                        descriptionUrl,
                                        viewGroup,
                                        videoView,
                                        mediaController,
                                        audioManager,
                                        analytics,
                                        analyticsHelper,
                                        configuration = MediationAdConfiguration(
                                            reqId = reqId,
                                            placement = placement,
                                            sdk_name = adapter.name,
                                            context = adRequest.context,
                                            adUnitId = adapter.adUnitId,
                                            adTargeting = null,
                                            adSize = adapter.sizes?.map { MediationAdSize(it.width, it.height, it.id) },
                                            adSlot = adapter.adSlot,
                                            minAdDuration = adapter.minAdDuration,
                                            maxAdDuration = adapter.maxAdDuration,
                                            nativeCustomFormatId = null,
                                            ttl = TimeUnit.MINUTES.toMillis(adapter.ttl.toLong())
                                        ),
                                        adEventlistener
                                    )
                                }
                            }
                        }
                    }
                } else {
                    adEventlistener.onAdLoadFailure(AdError(ErrorConstants.PARAM_PLACEMENT_NOT_FOUND, "Placement not found"))
                }
            } else {
                adEventlistener.onAdLoadFailure(AdError(ErrorConstants.PARAM_CONFIG_NOT_FOUND, "Config not found"))
            }
        }
    }

    /**
     * Same lookup as loadVideoAd, but calls showAdManager for each registered adapter of each
     * VIDEO tier.
     */
    fun showVideoAdIfAvailable(context: Context, descriptionUrl: String, viewGroup: ViewGroup, videoView: VideoView?, mediaController: MediaController?, audioManager: AudioManager, adRequest: AdRequestConfiguration, adEventlistener: VideoAdEventsListener) {
        val reqId = ULID.generate()
        analytics.logEvent(
            analyticsHelper.createEvent(
                reqId, eventType = EventType.AD_REQUEST,
                mapOf(
                    "placementId" to adRequest.placement,
                    "isRequest" to "true"
                ),
                adType = AdType.VIDEO.name,
                placementId = adRequest.placement,
                "",
                SDK.GAM.name
            )
        )
        launch {
            val adConfig = adConfiguration
            if (adConfig != null) {
                val placement = findPlacementById(adConfig, adRequest.placement)
                if (placement != null) {
                    for (requestConfiguration in placement.requestConfigurations.sortedBy { it.priority }) {
                        if (requestConfiguration.adType == AdType.VIDEO) {
                            for (adapter in requestConfiguration.sdkAdapters) {
                                if (adapterMap[adapter.name] != null) {
                                    videoAdManager.showAdManager(
                                        context,
                                        descriptionUrl,
                                        viewGroup,
                                        videoView,
                                        mediaController,
                                        audioManager,
                                        analytics,
                                        analyticsHelper,
                                        configuration = MediationAdConfiguration(
                                            reqId = reqId,
                                            placement = placement,
                                            sdk_name = adapter.name,
                                            context = adRequest.context,
                                            adUnitId = adapter.adUnitId,
                                            adTargeting = null,
                                            adSize = adapter.sizes?.map { MediationAdSize(it.width, it.height, it.id) },
                                            adSlot = adapter.adSlot,
                                            minAdDuration = adapter.minAdDuration,
                                            maxAdDuration = adapter.maxAdDuration,
                                            nativeCustomFormatId = null,
                                            ttl = TimeUnit.MINUTES.toMillis(adapter.ttl.toLong())
                                        ),
                                        adEventlistener
                                    )
                                }
                            }
                        }
                    }
                } else {
                    adEventlistener.onAdLoadFailure(AdError(ErrorConstants.PARAM_PLACEMENT_NOT_FOUND, "Placement not found"))
                }
            } else {
                adEventlistener.onAdLoadFailure(AdError(ErrorConstants.PARAM_CONFIG_NOT_FOUND, "Config not found"))
            }
        }
    }

    /**
     * Loads through DorvaDorAdLoader and keeps the loaded ad in appOpenAd, replacing any earlier
     * one; the failure override does nothing, so this method reports no load failure itself.
     */
    fun loadAppOpenAd(activity: Activity, adRequest: AdRequestConfiguration, listener: AppOpenAdEventsListener) {
        DorvaDorAdLoader.builder()
            .withAdsListener(
                object : MediationAdListener() {
                    override fun onAppOpenAdLoaded(ad: MediationAppOpenAd) {
                        super.onAppOpenAdLoaded(ad)
                        appOpenAd = ad // save the ad
                    }

                    override fun onFailure(adError: AdError) {
                        // Ignore
                    }
                }
            )
            .withAppOpenAdEventsListener(listener)
            .build()
            .loadAd(adRequest)
    }

    /**
     * Shows the stored ad on the given activity if one has loaded; with none, nothing happens.
     * appOpenAd is not cleared here.
     */
    fun showAdIfAvailable(activity: Activity, adRequest: AdRequestConfiguration, listener: AppOpenAdEventsListener) {
        appOpenAd?.showAd(activity)
    }

    /**
     * Waits for the first task in the list to complete. A success is cached, and the callback runs
     * only when it is the highest priority task (index 0) with shouldConsider set. A failure waits
     * again on the tasks still pending. Otherwise it returns without calling it, and the caller
     * then falls back to awaitAll.
     */
    internal suspend fun awaitHighestPriorityAdResult(
        placement: Placement,
        tasksList: List<Deferred<AdResult<CacheEntry>>>,
        first: suspend (AdSuccess<CacheEntry>) -> Unit
    ) {
        // With no tasks, returns without calling first; the caller's later checks decide the
        // outcome.
        if (tasksList.isEmpty()) {
            return
        }
        // pending is a separate copy handed to AdResultAwaiter; nothing done to it reaches
        // tasksList, which the caller awaits in full afterwards.
        val pending = tasksList.toMutableList()
        // select resumes with whichever onAwait clause is ready first; when several are ready
        // together, select favours the earliest clause, that is, the lowest index.
        select<Unit> {
            tasksList.forEachIndexed { index, deferred ->
                deferred.onAwait { result ->
                    // Any exception from the callback is dropped here. The caller still reaches
                    // its awaitAll step, where a failed deferred rethrows.
                    try {
                        // A success is cached, and handed to first only when it is the highest
                        // priority task; a failure waits again on the tasks still pending.
                        if (result !is AdSuccess || result.shouldConsider) {
                            // A success with shouldConsider false skips AdResultAwaiter, so
                            // nothing is dispatched for it here; the caller's awaitAll pass still
                            // caches it.
                            AdResultAwaiter(pending, deferred, placement, index, first, this@DorvaDorMediationManager).await(result)
                        }
                    } catch (e: Exception) {
                        // swallow exception
                    }
                }
            }
        }
    }

    private suspend inline fun <T> Mutex.runWithOptionalLock(shouldLock: Boolean, action: () -> T): T {
        if (shouldLock) {
            lock()
            try {
                return action()
            } finally {
                unlock()
            }
        }
        return action()
    }

    /**
     * Returns a handler that dispatches the cached ad for [placement] once, as soon as it is in the cache.
     */
    private fun dispatchOnceWhenCached(
        reqId: String,
        placement: Placement,
        listener: MediationAdListener,
        adRequestConfiguration: AdRequestConfiguration
    ): suspend (AdSuccess<*>) -> Unit {
        var isDispatched = false
        return {
            if (doesAdExistsInCache(placement) && !isDispatched) {
                dispatchAdLoadedEventFromAdsCache(reqId, placement, listener, adRequestConfiguration, true)
                isDispatched = true
            }
        }
    }

    /**
     * Waits for all bids and picks the successful one with the highest eCPM (missing eCPM counts as 0).
     */
    private suspend fun selectHighestBid(
        deferredResults: List<Deferred<AdResult<CacheEntry>>>
    ): AdResult<CacheEntry> {
        // Bids of 1.2, null and 2.5 compare as 1.2, 0.0 and 2.5, so 2.5 wins; on a tie maxByOrNull
        // keeps the first. Failures are filtered out, and an exception from any bid task makes
        // awaitAll rethrow it, failing the header-bidding task.
        val winner = deferredResults.awaitAll()
            .filterIsInstance<AdSuccess<CacheEntry>>()
            .maxByOrNull {
                it.data.ad.eCPM.toString().log(it.data.ad.sdk.name)
                it.data.ad.eCPM ?: 0.0
            }
        // With no successful bid the result is an AdFailure, which callers treat like any other
        // non-success.
        return winner ?: AdFailure(AdError(4, "No fill from header bidding partner"))
    }

    /**
     * Pre-completed results let cached cases sit in the same Deferred list as real loads, so
     * callers await them the same way.
     */
    private fun CoroutineScope.alreadyExistsResultAsync(): Deferred<AdResult<CacheEntry>> =
        async<AdResult<CacheEntry>> { AdFailure(AdError(1, "Ad alredy exist")) }

    /**
     * Wraps an entry already in the cache as a finished success, so no network call is made for
     * it.
     */
    private fun CoroutineScope.cachedEntryResultAsync(entry: CacheEntry): Deferred<AdResult<CacheEntry>> =
        async<AdResult<CacheEntry>> { AdSuccess(entry) }

    /**
     * Logs the adapter request event and suspends until the adapter reports the banner load result.
     */
    private suspend fun loadBannerFromAdapter(
        sdkPriority: Double,
        adTypePriority: Double,
        adRequestConfiguration: AdRequestConfiguration,
        adapter: Adapter,
        configuration: MediationAdConfiguration
    ): AdResult<CacheEntry> = suspendCancellableCoroutine { continuation ->
        val adType = AdType.BANNER
        // The request event is logged inside the suspend block, so it fires only when the task
        // actually runs, which for a LAZY task is when it is first awaited.
        analytics.logEvent(
            analyticsHelper.createEvent(
                configuration.reqId,
                EventType.AD_REQUEST_ADAPTER,
                buildMap { },
                adType.name,
                configuration.placement.id,
                configuration.adUnitId,
                configuration.sdk_name.name,
                configuration
            )
        )
        // The adapter gets a callback bound to this continuation; the coroutine stays suspended
        // until that callback resumes it or the task is cancelled.
        adapter.loadBannerAd(
            configuration,
            createAdLoadCallback(configuration, continuation, adRequestConfiguration, sdkPriority, adTypePriority, adType)
        )
    }

    /**
     * Private comparator used to order [RequestConfiguration] objects by priority.
     */
    private class PriorityComparator : Comparator<RequestConfiguration> {
        /**
         * Compares two request configurations based on their priority values.
         *
         * @param lhs first request configuration.
         * @param rhs second request configuration.
         * @return negative if [lhs] has the lower priority value, positive if [rhs] has, or zero if they are equal.
         */
        override fun compare(lhs: RequestConfiguration, rhs: RequestConfiguration): Int {
            return compareValues(lhs.priority, rhs.priority)
        }
    }
}
