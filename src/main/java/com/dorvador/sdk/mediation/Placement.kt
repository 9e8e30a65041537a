package com.dorvador.sdk.mediation

/**
 * Representation of the placement for which ad is to be loaded.
 */
data class Placement(
    val id: String, // Ad Unit id
    var requestConfigurations: List<RequestConfiguration>,
    val preloadAds: Boolean = false,
    val experiments: List<Experiment>? = null
)
