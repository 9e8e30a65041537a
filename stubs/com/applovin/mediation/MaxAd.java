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
}
