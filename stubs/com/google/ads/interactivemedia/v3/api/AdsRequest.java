// Stand-in: Google IMA SDK (interactive media ads, VAST video) an ad request for a VAST ad tag.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public class AdsRequest {
    private String adTagUrl;
    private ContentProgressProvider contentProgressProvider;

    public String getAdTagUrl() { return adTagUrl; }

    public void setAdTagUrl(String adTagUrl) { this.adTagUrl = adTagUrl; }

    /**
     * Only stored here; the IMA SDK polls it to time mid-roll ad breaks.
     */
    public void setContentProgressProvider(ContentProgressProvider provider) { this.contentProgressProvider = provider; }
}
