/*
 * Server reply envelope with a success flag, an ads list that defaults to empty, and an optional
 * error.
 */
package com.dorvador.sdk.mediation.dorvador

import com.google.gson.annotations.SerializedName

data class AdResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("ads") val ads: List<Ad> = emptyList(),
    @SerializedName("error") val error: Error? = null
)
