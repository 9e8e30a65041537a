// Stand-in: AppLovin MAX SDK ad placer settings: the ad unit and how often ads repeat in a list.
package com.applovin.mediation.nativeAds.adPlacer;

public class MaxAdPlacerSettings {
    private final String adUnitId;
    private int repeatingInterval;

    public MaxAdPlacerSettings(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setRepeatingInterval(int repeatingInterval) {
        this.repeatingInterval = repeatingInterval;
    }

    public String getAdUnitId() { return adUnitId; }

    public int getRepeatingInterval() { return repeatingInterval; }
}
