/*
 * An app open ad that is shown on demand and has a replaceable callback.
 */
package com.dorvador.sdk.mediation

import android.content.Context

interface MediationAppOpenAd: Ad {
    var mediationCallback: MediationAppOpenCallback?
    fun showAd(context: Context)
}
