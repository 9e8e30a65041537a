/*
 * Value record that AdConfigurationProviderImpl fills by parsing remote configuration JSON through
 * Gson.
 */
package com.dorvador.sdk.mediation

data class AdConfiguration(
    val  id: String,
    val config: Config,
    val sdkVersion: String
)
