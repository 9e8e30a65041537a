/*
 * Internal callback that reports either a successfully cached ad or an AdError failure.
 */
package com.dorvador.sdk.mediation

internal interface AdsCacheEventListener {
    fun onFailure(adError: AdError)
    fun onAdCached()
}
