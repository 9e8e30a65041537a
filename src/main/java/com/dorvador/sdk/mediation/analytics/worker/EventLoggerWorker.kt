/*
 * Uploads stored analytics events in batches from a periodic WorkManager job. scheduleWorker
 * enqueues the unique job. doWork then reads a batch through the DAO, sends it through the REST
 * manager, deletes the sent rows by id and reads again until no rows remain.
 */
package com.dorvador.sdk.mediation.analytics.worker

import android.content.Context

import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.dorvador.sdk.mediation.AdConfigurationProviderFactory
import com.dorvador.sdk.mediation.analytics.AnalyticsRestAdapterImpl
import com.dorvador.sdk.mediation.analytics.AnalyticsRestManager
import com.dorvador.sdk.mediation.analytics.AnalyticsRestManagerImpl
import com.dorvador.sdk.mediation.analytics.Event
import com.dorvador.sdk.mediation.analytics.EventUploadResult
import com.dorvador.sdk.mediation.analytics.Failure
import com.dorvador.sdk.mediation.analytics.Success
import com.dorvador.sdk.mediation.analytics.db.AnalyticsDatabase

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class EventLoggerWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    /**
     * This is null when the database instance is null; doWork then reads no events and reports
     * success.
     */
    private val analyticsDao by lazy { AnalyticsDatabase.getInstance(context)?.eventsDao() }
    private val analyticsRestManager: AnalyticsRestManager by lazy { AnalyticsRestManagerImpl(AnalyticsRestAdapterImpl) }
    private val adConfigurationProvider by lazy { AdConfigurationProviderFactory.create(context) }

    private suspend fun logEvent(events: List<Event>): EventUploadResult {
        return analyticsRestManager.logEventSynchronously(events)
    }

    override suspend fun doWork(): Result {
        // Returning from inside the loop needs the withContext label.
        return withContext(Dispatchers.IO) {
            try {
                val batchSizeConfig = adConfigurationProvider?.getAdConfiguration()?.config?.logging?.batchSize
                // Only a positive configured size is used. A value of 20 gives batches of 20,
                // while a missing, 0 or -5 value falls back to 50.
                val batchSize = if (batchSizeConfig != null && batchSizeConfig > 0) batchSizeConfig else BATCH_SIZE
                var events = analyticsDao?.getFirst(batchSize)

                while (events != null && events.isNotEmpty()) {
                    // Splits the rows into payloads and ids, with both lists in the same order.
                    val (logs, ids) = events.map {
                        it.log to it.id
                    }.unzip()

                    // Rows are deleted only after Success. On Failure the run stops for a retry,
                    // and batches sent earlier stay deleted.
                    when (logEvent(logs)) {
                        is Success -> analyticsDao?.removeIds(ids.toSet())
                        is Failure -> return@withContext Result.retry()
                    }

                    events = analyticsDao?.getFirst(batchSize)
                }

                Result.success()
            } catch (_: Exception) {
                Result.failure()
            }
        }
    }

    companion object {
        private const val BATCH_SIZE = 50

        private const val WORKER_NAME = "event_logger_worker"

        fun scheduleWorker(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // The job repeats every 15 minutes with a 1 minute flex window. The first run waits 10
            // minutes, and runs happen only while a network is connected.
            val request = PeriodicWorkRequest
                .Builder(EventLoggerWorker::class.java, 15, TimeUnit.MINUTES, 1, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .setInitialDelay(10, TimeUnit.MINUTES)
                .build()

            // KEEP leaves an already scheduled job with this name unchanged, so repeated calls do
            // not reset its timing.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(WORKER_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
        }
    }
}
