/*
 * Bridges MediationAppOpenCallback events to a public AppOpenAdEventsListener by passing each
 * event straight through. Clicks and impressions also run the matching lambda from the
 * constructor, and only after the listener has been told.
 */
package com.dorvador.sdk.mediation

class AppOpenAdListenerReceiver(
    private val listener: AppOpenAdEventsListener,
    private val onAdClicked: () -> Unit,
    private val onAdImpression: () -> Unit
) : MediationAppOpenCallback {
    override fun onAdClosed() {
        listener.onAdClosed()
    }

    override fun onAdOpened() {
        listener.onAdOpened()
    }

    override fun onFailure(adError: AdError) {
        listener.onFailure(adError)
    }

    override fun onAdClicked() {
        listener.onAdClicked()
        // invoke the property explicitly; a bare call would resolve to this method
        onAdClicked.invoke()
    }

    /**
     * This follows the same order as clicks: the listener first, then the supplied lambda.
     */
    override fun onAdImpression() {
        listener.onAdImpression()
        onAdImpression.invoke()
    }
}
