/*
 * Suspends until the adapter's SDK initialization calls back, then returns the AdapterStatus
 * passed to AdapterInitializationCallback. If the coroutine is cancelled first, it ends with a
 * CancellationException instead.
 */
package com.dorvador.sdk.mediation

import android.content.Context

import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun initializeSdkAdapter(
    adapter: Adapter,
    context: Context,
    configuration: MediationConfiguration,
    manager: DorvaDorMediationManager,
    adPartnerName: String,
) = suspendCancellableCoroutine<AdapterStatus> { continuation ->
    adapter.initializeSdk(
        context, configuration, AdapterInitializationCallback(
            manager = manager,
            adPartnerName = adPartnerName,
            continuation = continuation,
            configuration = configuration
        )
    )
}
