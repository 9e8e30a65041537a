/*
 * Value triple of ad unit ID, placement ID and SDK name, compared by value.
 */
package com.dorvador.sdk.mediation

data class AdCacheMap(
    val adUnitId: String,
    val placementId: String,
    val sdk: String
)
