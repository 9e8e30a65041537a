/*
 * Lists the ad networks an adapter can name; Gson maps each @SerializedName string to its
 * constant.
 */
package com.dorvador.sdk.mediation

import com.google.gson.annotations.SerializedName

enum class SDK {
    @SerializedName("admob")
    ADMOB,
    @SerializedName("meta")
    META,
    @SerializedName("gam")
    GAM,
    @SerializedName("amazon")
    AMAZON,
    @SerializedName("amazon_direct")
    AMAZON_DIRECT,
    @SerializedName("dorvador")
    DORVADOR,
    @SerializedName("liftoff")
    LIFTOFF,
    /**
     * Unlike the other values, this JSON string is camelCase.
     */
    @SerializedName("headerBiddingAdapter")
    HEADER_BIDDING,
    @SerializedName("applovin")
    APPLOVIN
}
