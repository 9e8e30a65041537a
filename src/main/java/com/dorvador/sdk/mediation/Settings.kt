/*
 * Holds a settings key and an integration version that defaults to empty.
 */
package com.dorvador.sdk.mediation

data class Settings(
    val key: String,
    val integrationVersion: String? = ""
)
