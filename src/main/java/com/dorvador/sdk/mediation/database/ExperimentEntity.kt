package com.dorvador.sdk.mediation.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = DorvaDorDatabaseContract.Experiment.TABLE_NAME,
)
/**
 * AdRequestFlowExperiment sets the end to creation time in milliseconds plus the duration, so 30
 * minutes adds 1,800,000.
 */
data class ExperimentEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id:          Long    = 0L,
    @ColumnInfo(name = DorvaDorDatabaseContract.Experiment.COLUMN_PLACEMENT)
    val placement:   String,
    @ColumnInfo(name = DorvaDorDatabaseContract.Experiment.COLUMN_EXPERIMENT_ID)
    val experimentId:   String,
    @ColumnInfo(name = DorvaDorDatabaseContract.Experiment.COLUMN_VALUE,defaultValue = "null")
    val value:   String? = null,
    @ColumnInfo(name = DorvaDorDatabaseContract.Experiment.COLUMN_EXPERIMENT_END_TIMESTAMP)
    val experimentEndTimeStamp:  Long
)
