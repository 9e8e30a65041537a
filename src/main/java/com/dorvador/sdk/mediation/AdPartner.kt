/*
 * Per-SDK partner entry holding an enable flag, a minimum SDK version string and settings.
 */
package com.dorvador.sdk.mediation

data class AdPartner(
    val name: SDK,
    val isEnabled: Boolean,
    val minSdkVersion: String,
    val settings: Settings
)
