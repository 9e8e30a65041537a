/*
 * Room access to the analytics_events table: insert, read up to count rows, count them, and delete
 * by id.
 */
package com.dorvador.sdk.mediation.analytics.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/**
 * Persisted analytics events waiting for upload.
 */
@Dao
interface PersistedEventDao {

    @Insert
    suspend fun insert(persistedEvent: PersistedEvent)

    /**
     * The ids of the rows read can be passed to removeIds to delete them.
     */
    @Query("SELECT * FROM analytics_events limit :count")
    suspend fun getFirst(count: Int): List<PersistedEvent>

    @Query("SELECT COUNT() FROM analytics_events")
    suspend fun getCount(): Int?

    @Query("DELETE FROM analytics_events where id IN (:ids)")
    suspend fun removeIds(ids: Set<Long>)
}
