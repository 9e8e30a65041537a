/*
 * Callback that receives either the loaded ad or the error that stopped loading.
 */
package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.AdError

interface AdListener {
    fun onAdLoaded(ad: Ad)
    fun onAdLoadFailure(adError: AdError)
}
