/*
 * Gson model of one seat's bids; the loader reads its first bid.
 */
package com.dorvador.sdk.mediation.liftoff

import com.google.gson.annotations.SerializedName

data class SeatBid(
    @SerializedName("bid")
    val bid: List<Bid>,
    @SerializedName("seat")
    val seat: String
)
