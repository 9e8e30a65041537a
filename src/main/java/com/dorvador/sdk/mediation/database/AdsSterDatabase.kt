/*
 * Room database over the placement view and experiment tables, reached through one lazily built,
 * process-wide instance that hands out both DAOs.
 */
package com.dorvador.sdk.mediation.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities  = [PlacementViewEntity::class, ExperimentEntity::class],
    version          = DorvaDorDatabaseContract.DB_VERSION,
    exportSchema     = false
)
abstract class AdsSterDatabase : RoomDatabase() {

    abstract fun placementViewDao(): PlacementViewDao

    abstract fun experimentDao(): ExperimentDao

    companion object {
        private var db: AdsSterDatabase? = null

        @Synchronized
        fun getInstance(context: Context): AdsSterDatabase? {
            if (db == null) {
                // Built once under the class lock from the application context. With destructive
                // fallback, any version change that has no migration drops both tables, losing
                // stored view counts and experiments.
                db = Room.databaseBuilder(
                    context.applicationContext,
                    AdsSterDatabase::class.java,
                    DorvaDorDatabaseContract.DB_NAME
                )
                    .fallbackToDestructiveMigration()
                    .build()
            }
            return db
        }
    }
}
