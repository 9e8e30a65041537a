/*
 * Maps stored strategy codes to enum values; unknown or null codes give null.
 */
package com.dorvador.sdk.mediation.experiments

enum class AdRequestStrategy(val value : String) {
    PARALLEL("P"), SEQUENTIAL("S");
    companion object {
        fun fromValue(value: String?) = values().firstOrNull { it.value == value }
    }
}
