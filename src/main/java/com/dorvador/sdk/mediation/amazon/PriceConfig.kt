package com.dorvador.sdk.mediation.amazon

/**
 * Amazon price points per slot size, read with Gson from the remote config key "<package key>_amzpp".
 */
data class PriceConfig(
    val config: List<PricePoints>?
)
