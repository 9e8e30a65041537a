package com.dorvador.sdk.mediation.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = DorvaDorDatabaseContract.PlacementView.TABLE_NAME,
)
/**
 * No uniqueness on placementId and adUnitId, so callers check existence before inserting.
 */
data class PlacementViewEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id          : Long   = 0L,
    @ColumnInfo(name = DorvaDorDatabaseContract.PlacementView.COLUMN_ADUNIT_ID)
    val adUnitId: String,
    @ColumnInfo(name = DorvaDorDatabaseContract.PlacementView.COLUMN_PLACEMENT_ID)
    val placementId    : String,
    @ColumnInfo(name = DorvaDorDatabaseContract.PlacementView.COLUMN_VIEW_COUNT)
    val viewCount    : Double,
    @ColumnInfo(name = DorvaDorDatabaseContract.PlacementView.COLUMN_LAST_VIEW_TIME)
    val lastViewTime : Long
)
