/*
 * Holds one cached Ad with its priorities, its request time in milliseconds and its ad unit.
 */
package com.dorvador.sdk.mediation

data class CacheEntry(
    val sdkPriority: Double,
    val adTypePriority: Double,
    val ad: Ad,
    val requestTimeInMs: Long,
    val adUnitId: String,
    val placement: String? = null,
    val fromHeaderBiddingSdk: Boolean = false
)
