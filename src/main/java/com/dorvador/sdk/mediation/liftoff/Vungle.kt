/*
 * Gson wrapper nesting a BidToken under the "vungle" JSON key.
 */
package com.dorvador.sdk.mediation.liftoff

import com.google.gson.annotations.SerializedName

data class Vungle(
    @SerializedName("vungle")
    var vungle: BidToken = BidToken()
)
