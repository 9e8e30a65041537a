/*
 * Base callback for impressions and clicks, extended by the app open callback.
 */
package com.dorvador.sdk.mediation

interface MediationCallback {
    fun onAdImpression()

    fun onAdClicked()
}
