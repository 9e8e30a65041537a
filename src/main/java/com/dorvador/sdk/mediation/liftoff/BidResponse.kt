package com.dorvador.sdk.mediation.liftoff

import com.google.gson.annotations.SerializedName

/**
 * Answer to a bid request; only the first bid of the first seat is used.
 */
data class BidResponse(
    @SerializedName("seatbid")
    val seatbid: List<SeatBid>?
)
