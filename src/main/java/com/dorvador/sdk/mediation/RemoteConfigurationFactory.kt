/*
 * Each call builds a new provider, and FIREBASE, the enum's only value, gives
 * FirebaseRemoteConfiguration.
 */
package com.dorvador.sdk.mediation

object RemoteConfigurationFactory {
    fun createRemoteConfigurationProvider(type: RemoteConfigurationType): RemoteConfiguration {
        return when (type) {
            RemoteConfigurationType.FIREBASE -> FirebaseRemoteConfiguration()
        }
    }
}
