/*
 * Gson-mapped error payload with a required message and numeric code.
 */
package com.dorvador.sdk.mediation.dorvador

import com.google.gson.annotations.SerializedName

data class Error(
    @SerializedName("message")
    val message: String,
    @SerializedName("code")
    val code : Int
)
