/*
 * Single source of the database name, schema version, and table and column names, shared by the
 * entity annotations and the DAO query strings so they stay in sync.
 */
package com.dorvador.sdk.mediation.database

object DorvaDorDatabaseContract {

    const val DB_NAME  = "adsSter_db"
    /**
     * Raising this wipes existing data, since the database falls back to destructive migration.
     */
    const val DB_VERSION         = 2

    object PlacementView {
        const val TABLE_NAME         = "adunit_vc"
        const val COLUMN_ADUNIT_ID   = "adunit_id"
        const val COLUMN_PLACEMENT_ID      = "placement_id"
        const val COLUMN_VIEW_COUNT      = "view_count"
        const val COLUMN_LAST_VIEW_TIME        = "last_view_time"
    }

    object Experiment {
        const val TABLE_NAME         = "experiment"
        const val COLUMN_EXPERIMENT_ID   = "experiment_id"
        const val COLUMN_PLACEMENT      = "placement"
        const val COLUMN_VALUE      = "value"
        const val COLUMN_EXPERIMENT_END_TIMESTAMP        = "experiment_end_timestamp"
    }

}
