/*
 * Room DAO over the placement view table, where each row counts views for one placement and ad
 * unit pair. Rows are created through insert, after which the update queries bump or overwrite the
 * count and last view time. Both updates change nothing when the pair has no row, so a row must
 * exist first. The two ranking queries read the counts back, one ranking whole placements and one
 * listing ad units per placement. The delete queries drop either one pair or a whole placement.
 */
package com.dorvador.sdk.mediation.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.MapInfo
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.SkipQueryVerification

/**
 * All methods suspend, so callers must run them from a coroutine.
 */
@Dao
interface PlacementViewDao {

    // ──────────────────────────────────────────────────────────────────────────
    // Read
    // ──────────────────────────────────────────────────────────────────────────
    @Query(
        """
        SELECT * FROM ${DorvaDorDatabaseContract.PlacementView.TABLE_NAME}
         WHERE ${DorvaDorDatabaseContract.PlacementView.COLUMN_PLACEMENT_ID} = :placementId
           AND ${DorvaDorDatabaseContract.PlacementView.COLUMN_ADUNIT_ID}   = :adUnitId
         LIMIT 1
    """
    )
    /**
     * Returns at most one row because of LIMIT 1, or an empty list when the pair is absent. If
     * several rows share the pair, the query does not fix which one comes back.
     */
    suspend fun getPlacementAndAdUnit(placementId: String, adUnitId: String): List<PlacementViewEntity>

    // ──────────────────────────────────────────────────────────────────────────
    // Write / upsert
    // ──────────────────────────────────────────────────────────────────────────

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(placement: PlacementViewEntity): Long


    /**
     * Removes every row matching both ids, not just one, so it also clears any duplicate rows for
     * the pair.
     */
    @Query(
        """
        DELETE FROM ${DorvaDorDatabaseContract.PlacementView.TABLE_NAME}
         WHERE ${DorvaDorDatabaseContract.PlacementView.COLUMN_PLACEMENT_ID} = :placementId
           AND ${DorvaDorDatabaseContract.PlacementView.COLUMN_ADUNIT_ID}   = :adUnitId
    """
    )
    suspend fun deletePlacementAndAdUnit(placementId: String, adUnitId: String)

    // ──────────────────────────────────────────────────────────────────────────
    // Delete
    // ──────────────────────────────────────────────────────────────────────────

    @Query(
        """
        DELETE FROM ${DorvaDorDatabaseContract.PlacementView.TABLE_NAME}
         WHERE ${DorvaDorDatabaseContract.PlacementView.COLUMN_PLACEMENT_ID} = :placementId
    """
    )
    /**
     * Removes all rows of the placement across all of its ad units.
     */
    suspend fun deletePlacement(placementId: String)

    // ──────────────────────────────────────────────────────────────────────────
    // Update
    // ──────────────────────────────────────────────────────────────────────────

    @Query(
        """
        UPDATE ${DorvaDorDatabaseContract.PlacementView.TABLE_NAME}
           SET ${DorvaDorDatabaseContract.PlacementView.COLUMN_VIEW_COUNT} = view_count + 1,
               ${DorvaDorDatabaseContract.PlacementView.COLUMN_LAST_VIEW_TIME} = CAST(strftime('%s', 'now') AS INTEGER) * 1000
         WHERE ${DorvaDorDatabaseContract.PlacementView.COLUMN_PLACEMENT_ID} = :placementId
           AND ${DorvaDorDatabaseContract.PlacementView.COLUMN_ADUNIT_ID}   = :adUnitId
    """
    )
    /**
     * Adds one to the stored count and stamps the current SQLite time in whole seconds scaled to
     * milliseconds, so the last three digits are always zero; for example, a count of 4.0 becomes
     * 5.0.
     */
    suspend fun incrementViewCount(
        placementId: String,
        adUnitId: String
    )

    // ──────────────────────────────────────────────────────────────────────────
    // Update
    // ──────────────────────────────────────────────────────────────────────────

    @Query(
        """
        UPDATE ${DorvaDorDatabaseContract.PlacementView.TABLE_NAME}
           SET ${DorvaDorDatabaseContract.PlacementView.COLUMN_VIEW_COUNT} = :viewCount,
               ${DorvaDorDatabaseContract.PlacementView.COLUMN_LAST_VIEW_TIME} = :lastViewTime
         WHERE ${DorvaDorDatabaseContract.PlacementView.COLUMN_PLACEMENT_ID} = :placementId
           AND ${DorvaDorDatabaseContract.PlacementView.COLUMN_ADUNIT_ID}   = :adUnitId
    """
    )
    /**
     * Overwrites both fields with the caller's values rather than adding to them; viewCount is a
     * Double, matching the entity column.
     */
    suspend fun updateViewCount(
        placementId: String,
        adUnitId: String,
        viewCount: Double,
        lastViewTime: Long
    )

    /**
     * Quick existence check for a placementId / adUnitId pair.
     */
    @Query(
        """
        SELECT EXISTS(
            SELECT 1 FROM ${DorvaDorDatabaseContract.PlacementView.TABLE_NAME}
             WHERE ${DorvaDorDatabaseContract.PlacementView.COLUMN_PLACEMENT_ID} = :placementId
               AND ${DorvaDorDatabaseContract.PlacementView.COLUMN_ADUNIT_ID}   = :adUnitId
        )
    """
    )
    /**
     * EXISTS yields 0 or 1, which Room maps to false or true.
     */
    suspend fun doesPlacementAdUnitExist(placementId: String, adUnitId: String): Boolean



    /**
     * Returns the top [limit] distinct placementIds ordered by:
     *   1. max viewCount DESC  — across all adUnitIds under that placement
     *   2. max lastViewTime DESC — tie-breaker
     *
     * Usage:
     *   val top5: List<String> = dao.getTopPlacements(5)
     */
    @Query(
        """
        SELECT ${DorvaDorDatabaseContract.PlacementView.COLUMN_PLACEMENT_ID}, MAX(${DorvaDorDatabaseContract.PlacementView.COLUMN_VIEW_COUNT}) AS maxViewCount, MAX(${DorvaDorDatabaseContract.PlacementView.COLUMN_LAST_VIEW_TIME}) AS maxLastViewTime
        FROM ${DorvaDorDatabaseContract.PlacementView.TABLE_NAME}
        GROUP BY ${DorvaDorDatabaseContract.PlacementView.COLUMN_PLACEMENT_ID}
        ORDER BY maxViewCount DESC, maxLastViewTime DESC
        LIMIT :limit
        """
    )
    /**
     * Room reads only the first column, placement_id, into the list; the aggregate columns serve
     * ordering only. Unverified, so Room does not read the row as an object.
     */
    @SkipQueryVerification
    suspend fun getTopPlacements(
        limit: Int
    ): List<String>


    /**
     * Returns the top-viewed adUnitIds grouped by placementId, limited to [limit] rows.
     *
     * Ranking:
     *   1. viewCount  DESC
     *   2. lastViewTime DESC — tie-breaker
     */
    @MapInfo(
        keyColumn = DorvaDorDatabaseContract.PlacementView.COLUMN_PLACEMENT_ID,
        valueColumn = DorvaDorDatabaseContract.PlacementView.COLUMN_ADUNIT_ID
    )
    /**
     * LIMIT counts rows, not placements. With limit 3 and ranked rows (A,u1), (B,u2), (A,u3),
     * MapInfo groups them into A to [u1, u3] and B to [u2], so fewer keys than the limit may come
     * back.
     */
    @Query(
        """
        SELECT ${DorvaDorDatabaseContract.PlacementView.COLUMN_PLACEMENT_ID},
               ${DorvaDorDatabaseContract.PlacementView.COLUMN_ADUNIT_ID}
        FROM ${DorvaDorDatabaseContract.PlacementView.TABLE_NAME}
        ORDER BY ${DorvaDorDatabaseContract.PlacementView.COLUMN_VIEW_COUNT} DESC,
                 ${DorvaDorDatabaseContract.PlacementView.COLUMN_LAST_VIEW_TIME} DESC
        LIMIT :limit
        """
    )
    /**
     * Keys are placement_id values and each list holds the ad unit ids returned for that key; an
     * empty table gives an empty map.
     */
    suspend fun getTopAdUnitIdsGroupedByPlacement(
        limit: Int
    ): Map<String, List<String>>
}
