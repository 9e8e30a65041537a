package com.dorvador.sdk.mediation

/**
 * [MediationInterstitialCallback] interface to capture interstitial ad events
 */
interface MediationInterstitialCallback : MediationCallback {

  /** Called when ad is opened. */
  fun onAdOpened()

  /** Called when the ad is closed. */
  fun onAdClosed()
}
