/*
 * Interstitial creative holding only the HTML markup that the interstitial view loads.
 */
package com.dorvador.sdk.mediation.dorvador

data class InterstitialAd(
    val htmlContent: String
)
