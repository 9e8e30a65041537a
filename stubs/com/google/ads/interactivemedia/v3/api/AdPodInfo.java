// Stand-in: Google IMA SDK (interactive media ads, VAST video) position of an ad in its pod.
package com.google.ads.interactivemedia.v3.api;

public class AdPodInfo {
    private final int totalAds;

    public AdPodInfo(int totalAds) { this.totalAds = totalAds; }

    public int getTotalAds() { return totalAds; }
}
