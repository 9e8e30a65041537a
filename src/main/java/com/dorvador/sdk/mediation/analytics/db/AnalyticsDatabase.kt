/*
 * Defines the Room database that keeps queued analytics events in a single table, storing Event
 * values through EventTypeConverter. getInstance builds the database lazily, once per process,
 * under a lock and then reuses it. fallbackToDestructiveMigration drops stored events when the
 * version changes without a migration.
 */
package com.dorvador.sdk.mediation.analytics.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [PersistedEvent::class], version = AnalyticsDatabaseContract.DB_VERSION)
@TypeConverters(EventTypeConverter::class)
internal abstract class AnalyticsDatabase : RoomDatabase() {

    internal abstract fun eventsDao(): PersistedEventDao

    companion object {
        private var db: AnalyticsDatabase? = null

        @Synchronized
        fun getInstance(context: Context): AnalyticsDatabase? {
            if (db == null) {
                db = Room.databaseBuilder(
                    context.applicationContext,
                    AnalyticsDatabase::class.java,
                    AnalyticsDatabaseContract.DB_NAME
                ).fallbackToDestructiveMigration().build()
            }

            return db
        }
    }
}
