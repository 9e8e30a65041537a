/*
 * Reports the adapter statuses to the optional listener, then starts ad preloading. A null
 * listener skips only the report, not the preload.
 */
package com.dorvador.sdk.mediation

import android.content.Context

suspend fun initializationContinuation(
    initializationListener: InitializationListener?,
    statuses: List<AdapterStatus>,
    manager: DorvaDorMediationManager,
    context: Context,
    sdkAccessConfiguration: AdConfiguration
) {
    initializationListener?.onInitializationComplete(statuses)
    manager.preloadAds(context, sdkAccessConfiguration)
}
