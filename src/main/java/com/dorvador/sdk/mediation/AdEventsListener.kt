package com.dorvador.sdk.mediation

/**
 * Both methods are abstract, so every listener must handle impressions and clicks.
 */
abstract class AdEventsListener {
    // Called when an impression is recorded.
    abstract fun onAdImpression()

    // Called when the user has clicked on an ad.
    abstract fun onAdClicked()
}
