package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.amazon.PriceConfig

/**
 * Configuration is nullable; the Amazon price point config is declared non-null.
 */
interface AdConfigurationProvider {
    fun getAdConfiguration(): AdConfiguration?
    fun getAmazonPricePointConfig(): PriceConfig
}
