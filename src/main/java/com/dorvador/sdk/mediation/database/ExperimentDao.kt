/*
 * Room access to the experiment table, keyed by placement and experiment id. A value counts only
 * while its end timestamp is strictly after now: with an end of 5000, now 4999 returns the value
 * and now 5000 gives null.
 */
package com.dorvador.sdk.mediation.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/**
 * Stored experiment assignments, one per placement and experiment id until they expire.
 */
@Dao
interface ExperimentDao {

    /**
     * Returns the number of matching rows, 0 when there is none, with expired rows included.
     */
    @Query("SELECT COUNT(*) FROM experiment WHERE placement = :placement AND experiment_id = :experimentId")
    suspend fun isExperimentExists(placement: String, experimentId: String): Int

    @Insert
    suspend fun insert(experiment: ExperimentEntity)

    /**
     * Null when there is no row, or when it has expired at [now].
     */
    @Query("SELECT value FROM experiment WHERE placement = :placement AND experiment_id = :experimentId AND experiment_end_timestamp > :now LIMIT 1")
    suspend fun getExperimentValueOrNull(placement: String, experimentId: String, now: Long): String?

    @Query("DELETE FROM experiment WHERE placement = :placement AND experiment_id = :experimentId")
    suspend fun removeExperiment(placement: String, experimentId: String)
}
