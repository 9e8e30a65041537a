package com.belbelix.sdk;

/**
 * Base listener for providers to register in order to receive the results of their ad loading.
 */
class BaseListener {

    /**
     * An ad has been successfully loaded and is ready to get displayed.
     */
    void onAdLoaded() {
    }

    /**
     * Called when for any reason an ad fails to be loaded.
     * {@link AdError} holds useful information about what caused the failure.
     *
     * @param errorCode the {@link AdError} describing the failure.
     */
    void onAdError(AdError errorCode) {
    }

    /**
     * An ad has been clicked.
     */
    void onAdClicked() {
    }

    /**
     * An impression of an ad has been registered.
     */
    void onAdImpression() {
    }

    /**
     * An ad has been displayed.
     */
    void onAdDisplayed() {
    }

    /**
     * An ad has been dismissed.
     */
    void onAdDismissed() {
    }
}
