/*
 * Holds a slot size with its eCPM and a price-points string.
 */
package com.dorvador.sdk.mediation.amazon

data class PricePoints(
    val slotSize: String,
    val eCpm: Double,
    val pricePoints: String
)
