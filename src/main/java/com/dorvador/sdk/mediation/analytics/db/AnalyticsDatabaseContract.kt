/*
 * Holds the analytics database's name and version and the table and column names for its events.
 */
package com.dorvador.sdk.mediation.analytics.db

internal object AnalyticsDatabaseContract {

    const val DB_NAME = "analytics_db"

    const val DB_VERSION = 1

    object PersistedEvent {
        const val TABLE_NAME = "analytics_events"
        const val COLUMN_EVENT = "event"
        const val COLUMN_TIMESTAMP = "timestamp"
    }
}
