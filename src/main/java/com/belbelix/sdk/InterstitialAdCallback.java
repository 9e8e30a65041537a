package com.belbelix.sdk;

/**
 * <p>
 * Callback class for events handling
 * <p/>
 * This class provides interstitial ad callback events
 */

@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class InterstitialAdCallback extends BaseListener {


    /**
     * Called when the ad is loaded
     */
    @Override
    public void onAdLoaded() {
        // Default hooks for the host to override; each one only passes the event to BaseListener.
        super.onAdLoaded();
    }

    /**
     * Called when the ad couldn't be loaded or any error occurred
     * during the request
     */
    @Override
    public void onAdError(AdError error) {
        super.onAdError(error);
    }

    /**
     * Called when the ad has been dismissed or closed
     */
    @Override
    public void onAdDismissed() {
        super.onAdDismissed();
    }

    /**
     * Called when the ad has been clicked
     */
    @Override
    public void onAdClicked() {
        super.onAdClicked();
    }

    /**
     * Called when the ad has been displayed
     */
    @Override
    public void onAdDisplayed() {
        super.onAdDisplayed();
    }
}
