/*
 * Pairs a priority and optional ad type with its adapters; the header-bidding adapter list
 * defaults to null.
 */
package com.dorvador.sdk.mediation

data class RequestConfiguration (
    val adType: AdType?,
    val priority: Double,
    var sdkAdapters: List<SdkAdapter>,
    val headerBiddingAdapters: List<SdkAdapter>? = null
    )
