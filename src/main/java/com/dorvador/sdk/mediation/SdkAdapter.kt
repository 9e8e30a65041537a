/*
 * Describes one ad network placement: the network, unit id, priority, sizes and ad durations.
 */
package com.dorvador.sdk.mediation

/**
 * An adapter may hold child adapters in sdkAdapters, and ttl is 59 when built in Kotlin without
 * one.
 */
data class SdkAdapter(
    val name: SDK,
    val adUnitId: String,
    val nativeCustomFormatId: List<String>? = null,
    val priority: Double,
    val type: String?,
    val sizes: List<Size>? = null,
    val ttl: Long = 59,
    val mmpartner: String? = null,
    val adaptive: String? = null,
    val descriptionUrl: String,
    val adSlot: String,
    val minAdDuration: Int,
    val maxAdDuration: Int,
    val sdkAdapters: List<SdkAdapter>? = null,
    val eCPM: Double? = null,
)
