/*
 * Carries the names of the enabled targeting sets; the list may be null.
 */
package com.dorvador.sdk.mediation

data class Targeting(
    val enabledTargetingSets: List<String>?
)
