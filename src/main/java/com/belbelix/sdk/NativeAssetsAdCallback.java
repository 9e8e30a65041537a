package com.belbelix.sdk;

import java.util.List;

/**
 * <p>
 * Callback class for events handling
 *
 * This class provides callback events for a Native Assets ad
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class NativeAssetsAdCallback extends BaseListener {

    /**
     * Called when the ad is loaded
     *
     * @param controller the controller that made the request
     * @param newAds List of {@link NativeAssets} data retrieved from server
     */
    @SuppressWarnings("UnusedParameters")
    public void onAdLoaded(NativeAssetsAd controller, List<NativeAssets> newAds) {
        // Both overloads reach BaseListener's onAdLoaded; NativeAssetsAd calls only this one, with
        // the wrapped list.
        super.onAdLoaded();
    }

    @Override
    void onAdLoaded() {
        super.onAdLoaded();
    }

    /**
     * ads couldn't be retrieved from the server
     */
    @Override
    public void onAdError(AdError error) {
        super.onAdError(error);
    }

    /**
     * Called when the ad has been clicked. In order to handle the actual click hosting app should
     * call {@link NativeAssetsAd#handleClick(NativeAssets)}
     */
    @Override
    public void onAdClicked() {
        super.onAdClicked();
    }

    /**
     * Called when the ad has been displayed.
     */
    @Override
    public void onAdImpression() {
        super.onAdImpression();
    }

}
