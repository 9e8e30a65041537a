/*
 * Gson-mapped branding block for a partner: name, text, image URL, position and landing. Every
 * field is optional and defaults to null.
 */
package com.dorvador.sdk.mediation.dorvador

import com.google.gson.annotations.SerializedName

data class DSPBranding(
    @SerializedName("partner")
    val partner: String? = null,

    @SerializedName("text")
    val text: String? = null,

    @SerializedName("image_url")
    val imageUrl: String? = null,

    @SerializedName("position")
    val position: String? = null,

    @SerializedName("landing")
    val landing: String? = null
)
