/*
 * Adds open, failure and close events to the base impression and click callbacks.
 */
package com.dorvador.sdk.mediation

interface MediationAppOpenCallback: MediationCallback {
    fun onAdOpened()
    fun onFailure(adError: AdError)
    fun onAdClosed()
}
