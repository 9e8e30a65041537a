/*
 * Gson model holding an optional publisher id, null by default.
 */
package com.dorvador.sdk.mediation.liftoff

import com.google.gson.annotations.SerializedName

data class Publisher(
    @SerializedName("id")
    var id: String? = null
)
