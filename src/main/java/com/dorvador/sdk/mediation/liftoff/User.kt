/*
 * Gson model holding an optional user id, null by default.
 */
package com.dorvador.sdk.mediation.liftoff

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("id")
    var id: String? = null
)
