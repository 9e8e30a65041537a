/*
 * Error value holding a numeric code and an optional message, null by default.
 */
package com.dorvador.sdk.mediation

data class AdError(
    val errorCode: Int,  // code number
    val errorMessage: String? = null
)
