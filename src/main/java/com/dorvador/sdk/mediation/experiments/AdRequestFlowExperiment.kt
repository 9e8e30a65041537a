package com.dorvador.sdk.mediation.experiments

import android.content.Context

import com.dorvador.sdk.mediation.Experiment
import com.dorvador.sdk.mediation.database.AdsSterDatabase
import com.dorvador.sdk.mediation.database.ExperimentDao
import com.dorvador.sdk.mediation.database.ExperimentEntity

import java.util.concurrent.TimeUnit

/**
 * Decides per placement whether ads are requested in parallel ("P") or sequentially ("S"),
 * and keeps that choice stored until the experiment expires.
 *
 * [experimentDao] is resolved internally from the Room singleton database.
 */
class AdRequestFlowExperiment (private val context: Context) : ExperimentManager {
    /**
     * Lazy so the database is opened on first use, not at construction.
     */
    private val experimentDao: ExperimentDao? by lazy {
        AdsSterDatabase.getInstance(context)?.experimentDao()
    }
    override suspend fun getExperiment(placement: String, experiment: Experiment): String? {
        // Disabled experiments yield null without touching storage.
        if (!experiment.isEnabled) return  null
        val db = experimentDao ?: return null

        // 1. New experiment — create entry with configured traffic split
        if (db.isExperimentExists(placement, experiment.id) == 0) {
            val setUpTime = System.currentTimeMillis()
            val endTimestamp = setUpTime + TimeUnit.MINUTES.toMillis(experiment.durationInMinutes.toLong())
            val strategy = runCatching {
                // Value is the sequential share: with value 0.3, a random draw above 0.3 (about
                // 70%) picks parallel. Unparseable or missing values use 0.5.
                if (Math.random() > (experiment.value?.toFloatOrNull() ?: 0.5f)) "P" else "S"
            }.getOrElse {
                if (Math.random() > 0.5) "P" else "S"
            }
            db.insert(
                ExperimentEntity(
                    placement = placement,
                    experimentId = experiment.id,
                    value = strategy,
                    experimentEndTimeStamp = endTimestamp
                )
            )
            // The new assignment is returned directly, skipping the expiry query.
            return strategy
        }

        // 2. Experiment exists — honor it until expiry
        val currentTimestamp = System.currentTimeMillis()
        // Null when the row has expired at the current time.
        val value = db.getExperimentValueOrNull(placement, experiment.id, currentTimestamp)

        // Deleting the expired row means the next call assigns a fresh strategy.
        if (value == null) {
            // No live value — remove the stale row
            db.removeExperiment(placement, experiment.id)
        }
        return value
    }
}
