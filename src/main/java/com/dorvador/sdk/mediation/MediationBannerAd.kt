/*
 * A banner ad that exposes a view, which may be null, and a replaceable callback.
 */
package com.dorvador.sdk.mediation

import android.view.View

interface MediationBannerAd: Ad {
    var mediationCallback: MediationCallback?

    fun getView(): View?
}
