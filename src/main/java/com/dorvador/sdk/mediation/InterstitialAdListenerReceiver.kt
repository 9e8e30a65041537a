/*
 * Adapts a MediationInterstitialCallback onto an InterstitialAdEventsListener and forwards all
 * four events. Clicks and impressions also run the extra hooks passed to the constructor, each one
 * after the listener has been notified.
 */
package com.dorvador.sdk.mediation

class InterstitialAdListenerReceiver(
    private val listener: InterstitialAdEventsListener,
    private val onAdClicked: () -> Unit,
    private val onAdImpression: () -> Unit,
) :
    MediationInterstitialCallback {

    override fun onAdClicked() {
        listener.onAdClicked()
        onAdClicked.invoke()
    }

    override fun onAdClosed() {
        listener.onAdClosed()
    }

    override fun onAdImpression() {
        listener.onAdImpression()
        onAdImpression.invoke()
    }

    override fun onAdOpened() {
        listener.onAdOpened()
    }
}
