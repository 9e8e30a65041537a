package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.amazon.PriceConfig

/**
 * Both are null when remote config holds no value for them.
 */
interface AdConfigurationProvider {
    fun getAdConfiguration(): AdConfiguration?
    fun getAmazonPricePointConfig(): PriceConfig?
}
