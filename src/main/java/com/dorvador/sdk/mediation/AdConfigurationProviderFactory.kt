/*
 * Builds the ad configuration provider by pairing a Firebase-typed remote configuration with the
 * app context.
 */
package com.dorvador.sdk.mediation

import android.content.Context

object AdConfigurationProviderFactory {

    fun create(context: Context): AdConfigurationProvider {
       // Each create call requests a new remote configuration provider; nothing is cached here.
       val remoteConfiguration = RemoteConfigurationFactory.createRemoteConfigurationProvider(
            RemoteConfigurationType.FIREBASE);
        return AdConfigurationProviderImpl(remoteConfiguration, context);
    }
}
