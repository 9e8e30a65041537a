/*
 * Abstract listener for interstitial ad click, open, close and impression events.
 */
package com.dorvador.sdk.mediation

abstract class InterstitialAdEventsListener {
    abstract fun onAdClicked()
    abstract fun onAdOpened()
    abstract fun onAdClosed()
    abstract fun onAdImpression()
}
