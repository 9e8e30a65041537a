package com.dorvador.sdk.mediation

/**
 * Callback to notify the outcome of ad loading.
 *
 * @param MediationAdT The type of ad object to be loaded.
 */
interface MediationAdLoadCallback<in MediationAdT, out MediationCallback> {
    /**
     * Called when an ad is successfully loaded.
     *
     * @param ad The loaded ad instance. The returned callback is taken to
     * be the client's ad callback.
     */
    fun onSuccess(ad: MediationAdT): MediationCallback?

    /**
     * Called when loading the ad has failed.
     *
     * @param error The error that occurred during loading of the ad.
     */
    fun onFailure(error: AdError?)
}
