package com.dorvador.sdk.mediation

import android.content.Context

/**
 * [MediationRewardedAd] interface to be implemented by adapters handling Rewarded ad events.
 */
interface MediationRewardedAd: Ad {

    /**
     * Rewarded ad whose video and reward events go to this callback.
     */
    var mediationCallback: MediationRewardedCallback?

    fun showAd(context: Context)
}
