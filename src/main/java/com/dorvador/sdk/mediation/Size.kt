/*
 * Gives an ad size as width and height, with an optional identifier.
 */
package com.dorvador.sdk.mediation

data class Size(
    val width: Int,
    val height: Int,
    val id: String? = null
)
