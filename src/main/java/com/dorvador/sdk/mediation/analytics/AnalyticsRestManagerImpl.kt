/*
 * Wraps an AnalyticsRestAdapter in a coroutine scope on the IO dispatcher. Event and tracker calls
 * are launched on that scope and share one mutex, so only one runs at a time. The suspending
 * upload skips the mutex and maps the adapter's response to an EventUploadResult.
 */
package com.dorvador.sdk.mediation.analytics

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.CoroutineContext

class AnalyticsRestManagerImpl(private val restAdapter: AnalyticsRestAdapter) :
    AnalyticsRestManager, CoroutineScope {

    private val job: CompletableJob = Job()
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    private val mutex = Mutex()

    override fun logEvent(vararg event: Event) {
        launch {
            mutex.withLock {
                restAdapter.logEvent(event.asList())
            }
        }
    }

    override suspend fun logEventSynchronously(events: List<Event>): EventUploadResult {
        val response = restAdapter.logEvent(events)
        // A status outside 200 to 299 gives Failure with that code and message, and a null
        // response gives Failure with 202.
        return response?.let {
            if (it.isSuccessful)
                Success
            else
                Failure(it.code(), it.message())
        } ?: Failure(
            202,
            "Failed to receive response"
        )
    }

    override fun recordTrackers(url: String) {
        launch {
            mutex.withLock {
                // An empty URL still takes the lock but sends no request.
                if (url.isNotEmpty()) {
                    restAdapter.recordTrackers(url)
                }
            }
        }
    }

}
