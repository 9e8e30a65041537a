/*
 * Tracks how often each placement and ad unit pair is viewed, keeping a decaying view count in the
 * database, and reads back the top pairs or placements when the experiment is enabled. Each read
 * parses the experiment's JSON value with Gson, moves to the IO dispatcher and checks a cool-down
 * timestamp in the preference store before querying the DAO. incrementViewCount either inserts a
 * first row with count 1.0 or scales the stored count down by the decay periods that have passed.
 * The DAO is nullable, so when no database instance is available, reads return null and writes do
 * nothing.
 */
package com.dorvador.sdk.mediation.experiments

import android.content.Context
import com.dorvador.sdk.mediation.AdCacheMap
import com.dorvador.sdk.mediation.Experiment
import com.dorvador.sdk.mediation.PreferenceStore
import com.dorvador.sdk.mediation.PreferenceStoreImpl
import com.dorvador.sdk.mediation.database.AdsSterDatabase
import com.dorvador.sdk.mediation.database.PlacementViewDao
import com.dorvador.sdk.mediation.database.PlacementViewEntity
import com.google.gson.Gson
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.exp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PreloadAdInitExperimentImpl(private val context: Context) : PreloadAdInitExperiment {

    companion object {
        const val PRELOAD_AD_INIT_EXPERIMENT_ID = "preloadAdOnInitExperiment"
    }

    /**
     * Null when getInstance returns null, and every later call then skips the database.
     */
    private val placementViewDao: PlacementViewDao? by lazy {
        AdsSterDatabase.getInstance(context)?.placementViewDao()
    }

    private val preferenceStore: PreferenceStore by lazy {
        PreferenceStoreImpl(context)
    }

    private val gson: Gson by lazy {
        Gson()
    }

    override suspend fun getTopAdUnitIdsGroupedByPlacement(experiment: Experiment): Map<String, List<String>>? {
        if (!experiment.isEnabled) return null
        return withContext(Dispatchers.IO) {
            val experimentValue =
                gson.fromJson(experiment.value, PreloadAdInitExperimentValue::class.java)
            // Both getters read and write the same preference key, so they share one cool-down
            // period. The call that starts the period still goes on to query the DAO.
            if (isExperimentUnderCoolDownPeriod(experimentValue.coolDownPeriodInMinutes)) {
                return@withContext null
            }
            placementViewDao?.getTopAdUnitIdsGroupedByPlacement(experimentValue.limit)
        }
    }

    override suspend fun getTopViewedPlacements(experiment: Experiment): List<String>? {
        if (!experiment.isEnabled) return null
        return withContext(Dispatchers.IO) {
            val experimentValue =
                gson.fromJson(experiment.value, PreloadAdInitExperimentValue::class.java)
            if (isExperimentUnderCoolDownPeriod(experimentValue.coolDownPeriodInMinutes)) {
                return@withContext null
            }
            placementViewDao?.getTopPlacements(experimentValue.limit)
        }
    }


    // The first call stores the end of the cool down period; later calls report whether it is still running.
    private fun isExperimentUnderCoolDownPeriod(coolDownPeriodInMinutes: Long): Boolean {
        var isExperimentInCoolDownPeriod = false
        val experimentCoolDownPeriod =
            preferenceStore.getLong("perloadAdExperimentCoolDownPeriod")
        // A stored 0 means no period has started yet. This call records the end time and returns
        // false. Example: 30 minutes at t=0 stores 1,800,000 ms, and a call at t=1,000,000 then
        // returns true.
        if (experimentCoolDownPeriod == 0L) {
            preferenceStore.putLong(
                "perloadAdExperimentCoolDownPeriod",
                System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(coolDownPeriodInMinutes)
            )
        } else {
            if (System.currentTimeMillis() <= experimentCoolDownPeriod) {
                isExperimentInCoolDownPeriod = true
            }
        }
        return isExperimentInCoolDownPeriod
    }

    override suspend fun incrementViewCount(cacheMap: AdCacheMap, experiment: Experiment) {
        if (!experiment.isEnabled) return
        withContext(Dispatchers.IO) {
            val currentTime = Calendar.getInstance().timeInMillis
            val placementView =
                placementViewDao?.getPlacementAndAdUnit(cacheMap.placementId, cacheMap.adUnitId)
                    ?.firstOrNull()
            if (placementView == null) {
                val initialPlacementView = PlacementViewEntity(
                    viewCount = 1.0,
                    adUnitId = cacheMap.adUnitId,
                    placementId = cacheMap.placementId,
                    lastViewTime = currentTime,
                )
                placementViewDao?.insert(
                    initialPlacementView
                )
            } else {
                // The stored count decays exponentially over the decay periods elapsed since the last view.
                val timeDiff =
                    getDecayRateTime(currentTime, experiment) - getDecayRateTime(
                        placementView.lastViewTime,
                        experiment
                    )
                // timeDiff is the number of period boundaries crossed since the last view.
                // Example: with a one-day rate, a last view on day 10 and now on day 12, timeDiff
                // is 2 and the factor is e^2 ≈ 7.39, so a count of 5.0 becomes about 1.68. Within
                // the same period the factor is 1 and the count simply rises by 1.
                val factor = exp(timeDiff.toDouble())
                val decayedViewCount = placementView.viewCount / factor + 1
                placementViewDao?.updateViewCount(
                    cacheMap.placementId,
                    cacheMap.adUnitId,
                    decayedViewCount,
                    currentTime
                )
            }
        }
    }

    private fun getDecayRateTime(timeMillis: Long, experiment: Experiment): Long {
        // Integer division floors the time to a period index. A null rate counts as one day.
        return timeMillis / ((experiment.decayRateInDays ?: 1) * 24 * 60 * 60 * 1000)
    }


    /**
     * Unlike the other methods, this does not switch to Dispatchers.IO and runs on the caller's
     * context.
     */
    override suspend fun removePlacement(placementId: String) {
        placementViewDao?.deletePlacement(placementId)
    }

    override suspend fun removePlacementAndAdUnit(placementId: String, adUnitId: String) {
        placementViewDao?.deletePlacementAndAdUnit(placementId, adUnitId)
    }

    /**
     * Gson fills this from experiment.value. limit caps the number of query results, and
     * coolDownPeriodInMinutes sets how long the cool-down lasts.
     */
    data class PreloadAdInitExperimentValue(
        val limit: Int,
        val adapters: String,
        val coolDownPeriodInMinutes: Long,
    )
}
