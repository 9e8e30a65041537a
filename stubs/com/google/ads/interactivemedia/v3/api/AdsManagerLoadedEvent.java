// Stand-in: Google IMA SDK (interactive media ads, VAST video) the event carrying a loaded ads manager.
package com.google.ads.interactivemedia.v3.api;

public class AdsManagerLoadedEvent {
    private final AdsManager adsManager;

    AdsManagerLoadedEvent(AdsManager adsManager) { this.adsManager = adsManager; }

    public AdsManager getAdsManager() { return adsManager; }
}
