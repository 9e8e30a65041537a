package com.dorvador.sdk.mediation.liftoff

import com.google.gson.annotations.SerializedName

/**
 * The Vungle SDK's bidding token, sent with a bid request.
 */
data class BidToken(
    @SerializedName("token")
    var token: String? = null
)
