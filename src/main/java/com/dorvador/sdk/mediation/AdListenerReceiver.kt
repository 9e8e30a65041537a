/*
 * Relays clicks and impressions to the public AdEventsListener first, then to the matching
 * internal lambda.
 */
package com.dorvador.sdk.mediation

class AdListenerReceiver(
    private val listener: AdEventsListener,

    private val onAdClicked: () -> Unit,
    private val onAdImpression: () -> Unit
) : MediationCallback {

    override fun onAdClicked() {
        listener.onAdClicked()
        onAdClicked.invoke()
    }

    override fun onAdImpression() {
        listener.onAdImpression()
        onAdImpression.invoke()
    }
}
