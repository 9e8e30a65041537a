/*
 * App open ad callbacks; subclasses must implement each of these five events.
 */
package com.dorvador.sdk.mediation

abstract class AppOpenAdEventsListener() {
    abstract fun onAdClosed()
    abstract fun onAdOpened()
    abstract fun onFailure(adError: AdError)
    abstract fun onAdClicked()
    abstract fun onAdImpression()
}
