// Stand-in: Google IMA SDK (interactive media ads, VAST video) rendering settings.
package com.google.ads.interactivemedia.v3.api;

public class AdsRenderingSettings {
    private boolean enablePreloading;

    public boolean getEnablePreloading() { return enablePreloading; }

    public void setEnablePreloading(boolean enablePreloading) { this.enablePreloading = enablePreloading; }
}
