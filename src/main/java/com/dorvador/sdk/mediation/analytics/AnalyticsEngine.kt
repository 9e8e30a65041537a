/*
 * Filters analytics events against the remote logging configuration, then either sends each event
 * at once or stores it and uploads stored events in batches. logEvent checks the enabled event and
 * ad types. In deferred mode it schedules the background worker once and launches a coroutine on
 * this IO-backed scope. That coroutine holds a mutex while it inserts the event. Once the stored
 * count reaches the batch size, it drains the store batch by batch and deletes rows only after a
 * successful upload.
 */
package com.dorvador.sdk.mediation.analytics

import android.content.Context
import com.dorvador.sdk.mediation.AdConfigurationProvider
import com.dorvador.sdk.mediation.Logging
import com.dorvador.sdk.mediation.analytics.db.AnalyticsDatabase
import com.dorvador.sdk.mediation.analytics.db.PersistedEvent
import com.dorvador.sdk.mediation.analytics.db.PersistedEventDao
import com.dorvador.sdk.mediation.analytics.worker.EventLoggerWorker
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.CoroutineContext

class AnalyticsEngine(
    private val context: Context,
    private val analyticsRestManager: AnalyticsRestManager,
    private val adConfigurationProvider: AdConfigurationProvider
) : Analytics, CoroutineScope {
    private val uploadMutex = Mutex()
    private val job = Job()
    /**
     * Lazy caches its first result, even null, so a configuration missing at first use keeps
     * logging off for this engine's lifetime.
     */
    private val logging by lazy { adConfigurationProvider.getAdConfiguration()?.config?.logging }
    private val eventsDao: PersistedEventDao? by lazy { AnalyticsDatabase.getInstance(context)?.eventsDao() }
    /**
     * Set on the first deferred event so the worker is scheduled at most once per engine instance.
     */
    private val isWorkerScheduled = AtomicBoolean(false)

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    override fun logEvent(event: Event) {
        logging?.let {
            if (it.isLogEnabled) {
                val eventTypeStr = event.eventType.name
                val adType = event.adType
                // A null or empty enabled list admits every event type; otherwise the type name
                // must appear, e.g. list ["AD_IMPRESSION"] rejects AD_REQUEST_ADAPTER.
                val isMatchedEventType =
                    !(!it.enabledAdEventTypes.isNullOrEmpty() && !it.enabledAdEventTypes.contains(eventTypeStr))
                // Allowed ad types are keyed by event type name; a missing map or missing entry
                // accepts any ad type.
                val isMatchedAdType = it.enabledAdTypes?.get(eventTypeStr)?.contains(adType) ?: true
                if (isMatchedEventType && isMatchedAdType) {
                    if (it.uploadImmediately) {
                        analyticsRestManager.logEvent(event)
                    } else {
                        scheduleEventWorkerIfNeeded()
                        launch {
                            maybeUploadEventsImmediately(it, event)
                        }
                    }
                }
            }
        }
    }

    private suspend fun maybeUploadEventsImmediately(logging: Logging, event: Event) {
        // The mutex serialises insert, count and drain so concurrent launches do not upload the
        // same rows twice.
        uploadMutex.withLock {
            eventsDao?.insert(
                persistedEvent = PersistedEvent(log = event, timestamp = System.currentTimeMillis())
            )
            // A zero or negative configured size falls back to 50.
            val batchSize = logging.batchSize.takeIf { it > 0 } ?: 50
            // Upload only once a full batch has been persisted
            val count = eventsDao?.getCount() ?: 0
            // With batchSize 50 and 49 rows stored after this insert, nothing is sent yet; the
            // 50th insert triggers the drain.
            if (count < batchSize) return@withLock
            try {
                eventsDao?.let {
                    var events = it.getFirst(batchSize)
                    // Each pass re-reads the oldest rows, so after a successful delete the next
                    // batch is fetched until the store is empty.
                    while (events.isNotEmpty()) {
                        val response = logEvent(events = events.map { e -> e.log })
                        if (response is Success) {
                            // Rows are removed by id only after a Success result.
                            eventsDao?.removeIds(ids = events.map { e -> e.id }.toSet())
                        } else if (response is Failure) {
                            // The events stay stored for the worker's next run.
                            return@withLock
                        }
                        events = eventsDao?.getFirst(batchSize) ?: return@withLock
                    }
                }
            } catch (e: Exception) {
                // Events that could not be uploaded stay persisted
            }
        }
    }

    private suspend fun logEvent(events: List<Event>): EventUploadResult =
        analyticsRestManager.logEventSynchronously(events = events)

    private fun scheduleEventWorkerIfNeeded() {
        // compareAndSet lets exactly one concurrent caller win the false-to-true flip, so the
        // worker is not scheduled twice.
        if (isWorkerScheduled.compareAndSet(false, true)) {
            EventLoggerWorker.scheduleWorker(context)
        }
    }
}
