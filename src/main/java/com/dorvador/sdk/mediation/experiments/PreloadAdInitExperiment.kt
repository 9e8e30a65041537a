/*
 * Declares suspend operations for ranking viewed placements and ad units under an experiment,
 * bumping view counts from an AdCacheMap, and deleting placement rows.
 */
package com.dorvador.sdk.mediation.experiments

import com.dorvador.sdk.mediation.AdCacheMap
import com.dorvador.sdk.mediation.Experiment

interface PreloadAdInitExperiment {
    suspend fun getTopViewedPlacements(experiment: Experiment): List<String>?
    suspend fun getTopAdUnitIdsGroupedByPlacement(experiment: Experiment) : Map<String, List<String>>?
    suspend fun incrementViewCount(map: AdCacheMap, experiment: Experiment)
    suspend fun removePlacement(placementId: String)
    suspend fun removePlacementAndAdUnit(placementId: String, adUnitId: String)
}
