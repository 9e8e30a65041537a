/*
 * Gson-mapped string lists for click and impression tracking, read from "click" and "imp"; both
 * nullable.
 */
package com.dorvador.sdk.mediation.dorvador

import com.google.gson.annotations.SerializedName

data class Tracking(

    @SerializedName("click")
    val click: List<String>? = null,

    @SerializedName("imp")
    val impression: List<String>? = null
)
