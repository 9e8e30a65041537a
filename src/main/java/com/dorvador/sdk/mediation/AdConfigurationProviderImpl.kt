package com.dorvador.sdk.mediation

import android.content.Context

import com.dorvador.sdk.mediation.amazon.PriceConfig
import com.google.gson.Gson

class AdConfigurationProviderImpl(
    private val remoteConfiguration: RemoteConfiguration,
    private val context: Context,
) : AdConfigurationProvider {

    // The remote config key is the package name with dots replaced by underscores.
    override fun getAdConfiguration(): AdConfiguration?{
        // Gson returns null when the stored string is empty or null, so a missing key yields null.
        return Gson().fromJson(remoteConfiguration.getString(context.packageName.replace('.', '_')), AdConfiguration::class.java);
    }

    /**
     * Gson yields null on an empty value.
     */
    override fun getAmazonPricePointConfig(): PriceConfig? {
        // Key is the package key plus "_amzpp", e.g. com.foo.app becomes com_foo_app_amzpp.
        return Gson().fromJson(
            remoteConfiguration.getString(context.packageName.replace('.', '_') + "_amzpp"),
            PriceConfig::class.java
        );
    }

}
