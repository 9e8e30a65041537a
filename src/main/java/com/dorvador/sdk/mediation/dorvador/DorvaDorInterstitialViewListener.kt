/*
 * Lets the interstitial view report clicks and impressions to its ad.
 */
package com.dorvador.sdk.mediation.dorvador

internal interface DorvaDorInterstitialViewListener {

    fun onAdClicked()

    fun onAdImpression()
}
