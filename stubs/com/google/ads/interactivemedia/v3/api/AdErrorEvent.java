// Stand-in: Google IMA SDK (interactive media ads, VAST video) ad error event.
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {
    private final AdError error;

    AdErrorEvent(AdError error) { this.error = error; }

    public AdError getError() { return error; }

    public interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }
}
