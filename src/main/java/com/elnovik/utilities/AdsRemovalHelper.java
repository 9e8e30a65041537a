/*
 * Both checks read the same preference and show ads when the key has never been written.
 */
package com.elnovik.utilities;

/**
 * Tells whether ads show. Ads are removed only by a purchase recorded under "ads_removed"; nothing
 * in this build records one, so ads show.
 */
public class AdsRemovalHelper {
    public boolean showAds() {
        return !SharedPreference.readBoolean("ads_removed", false);
    }

    public static boolean canShowAdsCached() {
        return !SharedPreference.readBoolean("ads_removed", false);
    }
}
