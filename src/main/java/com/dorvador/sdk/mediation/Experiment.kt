/*
 * Named experiment flag with an optional value; duration defaults to 0 and decay rate to 1.
 */
package com.dorvador.sdk.mediation

data class Experiment(
    val id: String,
    val isEnabled: Boolean,
    val durationInMinutes: Int = 0,
    val value: String? = null,
    val decayRateInDays: Int? = 1
)
