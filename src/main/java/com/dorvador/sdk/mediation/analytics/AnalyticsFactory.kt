/*
 * Builds the Analytics engine with a Firebase-backed remote configuration provider. That provider
 * is wrapped in the ad configuration provider, which supplies the engine's logging rules. The
 * engine also gets a REST manager on the shared adapter object.
 */
package com.dorvador.sdk.mediation.analytics

import android.content.Context
import com.dorvador.sdk.mediation.AdConfigurationProviderImpl
import com.dorvador.sdk.mediation.RemoteConfigurationFactory
import com.dorvador.sdk.mediation.RemoteConfigurationType

internal object AnalyticsFactory {
    fun create(context: Context): Analytics {
        val remoteConfigurationProvider =
            RemoteConfigurationFactory.createRemoteConfigurationProvider(
                RemoteConfigurationType.FIREBASE
            )
        return AnalyticsEngine(
            context = context,
            analyticsRestManager = AnalyticsRestManagerImpl(restAdapter = AnalyticsRestAdapterImpl),
            adConfigurationProvider = AdConfigurationProviderImpl(
                remoteConfiguration = remoteConfigurationProvider, context = context
            )
        )
    }
}
