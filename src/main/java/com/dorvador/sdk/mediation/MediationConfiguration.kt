package com.dorvador.sdk.mediation

/**
 * [MediationConfiguration] comprises unique identifiers for network adapter instances, as well as
 * additional information necessary for an [Adapter] from a mediation ad network to load ads. This object
 * represents mediation network ID in [Placement] setup
 */
data class MediationConfiguration(
    val id: String,
    val integrationVersion: String?,
    val fromCustomAdapter: Boolean
)
