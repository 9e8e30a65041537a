// Stand-in: Google IMA SDK (interactive media ads, VAST video) ad event.
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {
    private final AdEventType type;

    AdEvent(AdEventType type) { this.type = type; }

    public AdEventType getType() { return type; }

    public interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    public enum AdEventType {
        AD_BREAK_FETCH_ERROR, AD_PROGRESS, ALL_ADS_COMPLETED, CLICKED, COMPLETED, CONTENT_PAUSE_REQUESTED,
        CONTENT_RESUME_REQUESTED, LOADED, PAUSED, RESUMED, STARTED, TAPPED
    }
}
