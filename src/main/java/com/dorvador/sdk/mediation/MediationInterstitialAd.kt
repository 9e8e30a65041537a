/*
 * An ad shown with a Context that reports events to a nullable callback.
 */
package com.dorvador.sdk.mediation

import android.content.Context

interface MediationInterstitialAd: Ad {

    var mediationCallback: MediationInterstitialCallback?

    fun showAd(context: Context)
}
