package com.dorvador.sdk.mediation.analytics.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dorvador.sdk.mediation.analytics.Event

@Entity(tableName = AnalyticsDatabaseContract.PersistedEvent.TABLE_NAME)
data class PersistedEvent(
    @PrimaryKey(true)
    val id: Long = 0,

    @ColumnInfo(name = AnalyticsDatabaseContract.PersistedEvent.COLUMN_EVENT)
    val log: Event,

    @ColumnInfo(name = AnalyticsDatabaseContract.PersistedEvent.COLUMN_TIMESTAMP)
    val timestamp: Long
)
