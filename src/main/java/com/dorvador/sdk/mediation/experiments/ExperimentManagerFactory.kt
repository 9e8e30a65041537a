package com.dorvador.sdk.mediation.experiments

import android.content.Context

object ExperimentManagerFactory {
    /**
     * Only experiment id with a manager; any other id throws.
     */
    const val AD_REQUEST_FLOW_EXPERIMENT = "adRequestFlowExp"
    /**
     * Creates and returns an [ExperimentManager] for the given [experimentId].
     *
     * @throws UnsupportedOperationException if [experimentId] is not a supported experiment.
     */
    fun create(context: Context, experimentId: String): ExperimentManager {
        // Each call builds a new manager; they share the database singleton.
        return when (experimentId) {
            AD_REQUEST_FLOW_EXPERIMENT -> AdRequestFlowExperiment(context)
            else -> throw UnsupportedOperationException()
        }
    }
}
