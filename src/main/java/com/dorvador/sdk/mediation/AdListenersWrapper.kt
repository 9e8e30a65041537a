/*
 * Mutable holder for the optional event listeners, one per format; each slot stays null until
 * assigned.
 */
package com.dorvador.sdk.mediation

class AdListenersWrapper(
    var adsEventsListener: AdEventsListener? = null,
    var interstitialAdEventsListener: InterstitialAdEventsListener? = null,
    var rewardedAdEventsListener: RewardedAdEventsListener? = null,
    var appOpenAdEventsListener: AppOpenAdEventsListener? = null,
)
