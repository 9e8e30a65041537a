package com.dorvador.sdk.mediation.customevent

/**
 * The custom event's server parameter: the DorvaDor placement to load and the yield group's bid
 * price range.
 */
data class ServerParameter(
    val placementId: String,
    val yieldGroupBidPriceRange: String
)
