package com.dorvador.sdk.mediation.liftoff

import com.google.gson.annotations.SerializedName

/**
 * One bid of a seat: its price becomes the ad's eCPM and its markup is what the ad loads.
 */
data class Bid(
    @SerializedName("price")
    val price: Double?,
    @SerializedName("adm")
    val adm: String?
)
