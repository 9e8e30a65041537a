package com.dorvador.sdk.mediation

/**
 * A config for setting SDK behaviour
 * @param adPartners the ad sources to use
 * @param placements to set up various placements, more than one placement could be defined
 * @param logging to set up logging behaviour
 * @param targeting to set up targeting attributes
 * @param dorvaDorEndPointUrl optional endpoint url
 */
data class Config(
    val adPartners: List<AdPartner>,
    val placements: List<Placement>,
    val logging: Logging,
    val targeting: Targeting,
    val dorvaDorEndPointUrl: String?,
    val loadAdSequential: Boolean = false,
    val enableBackfillAdRequestOnAdImpression: Boolean = false,
    val experiments: List<Experiment>? = null,
    val preloadEnabledAdapters: List<SDK>? = null
)
