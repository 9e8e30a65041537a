// Stand-in: AppLovin MAX SDK a loaded ad, built from its ad unit id.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

public class MaxAd {
    private final String adUnitId;
    private final MaxNativeAd nativeAd;

    public MaxAd(String adUnitId, MaxNativeAd nativeAd) {
        this.adUnitId = adUnitId;
        this.nativeAd = nativeAd;
    }

    public String getAdUnitId() { return adUnitId; }

    public MaxNativeAd getNativeAd() { return nativeAd; }

    /**
     * Format and network name are fixed in this stub; real MAX reports the served ad's own.
     */
    public MaxAdFormat getFormat() { return MaxAdFormat.NATIVE; }

    public String getNetworkName() { return "AppLovin"; }

    public String getNetworkPlacement() { return adUnitId; }

    public String getPlacement() { return null; }

    public String getCreativeId() { return "creative-" + adUnitId; }

    /** The revenue of the impression, in dollars: a CPM of one dollar. */
    public double getRevenue() { return 0.001; }
}
