/*
 * Contract for looking up a placement's experiment value, or null.
 */
package com.dorvador.sdk.mediation.experiments

import com.dorvador.sdk.mediation.Experiment

interface ExperimentManager {
    suspend fun getExperiment(placement: String, experiment: Experiment) : String?
}
