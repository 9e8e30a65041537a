// Stand-in: Google IMA SDK (interactive media ads, VAST video) requests ads: a tag whose iu names an ad unit loads an ads manager on the main thread, else an error.
package com.google.ads.interactivemedia.v3.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class AdsLoader {
    private final AdDisplayContainer container;
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();

    AdsLoader(AdDisplayContainer container) { this.container = container; }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) { errorListeners.add(listener); }

    public void addAdsLoadedListener(AdsLoadedListener listener) { loadedListeners.add(listener); }

    public void requestAds(AdsRequest request) {
        String tag = request.getAdTagUrl();
        // The ad tag is never fetched: the media URL comes only from its iu parameter, while the
        // IMA SDK requests the tag URL and plays the media named in the VAST response.
        String unit = tag == null ? null : Uri.parse(tag).getQueryParameter("iu");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (unit == null || unit.isEmpty() || unit.startsWith("/")) {
                AdErrorEvent event = new AdErrorEvent(new AdError("No ad unit in the ad tag"));
                for (AdErrorEvent.AdErrorListener l : errorListeners) l.onAdError(event);
            } else {
                AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(container, "https://ads.standin.example/video/" + unit + ".mp4"));
                for (AdsLoadedListener l : loadedListeners) l.onAdsManagerLoaded(event);
            }
        });
    }

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }
}
