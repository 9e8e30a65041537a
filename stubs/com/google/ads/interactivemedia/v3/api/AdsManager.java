// Stand-in: Google IMA SDK (interactive media ads, VAST video) plays one linear ad through the app's player: init reports LOADED, start pauses the content and plays
// the ad; when the player reports its end, the content resumes and all ads are complete.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import java.util.ArrayList;
import java.util.List;

public class AdsManager implements VideoAdPlayer.VideoAdPlayerCallback {
    private final AdDisplayContainer container;
    private final AdMediaInfo media;
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private boolean destroyed;

    AdsManager(AdDisplayContainer container, String mediaUrl) {
        this.container = container;
        this.media = new AdMediaInfo(mediaUrl);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) { errorListeners.add(listener); }

    public void addAdEventListener(AdEvent.AdEventListener listener) { eventListeners.add(listener); }

    /**
     * The rendering settings are ignored here, while the IMA SDK applies them to playback, for
     * example whether ads preload.
     */
    public void init(AdsRenderingSettings settings) {
        container.getPlayer().addCallback(this);
        container.getPlayer().loadAd(media, new AdPodInfo(1));
        new Handler(Looper.getMainLooper()).post(() -> fire(AdEvent.AdEventType.LOADED));
    }

    public void start() {
        fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        container.getPlayer().playAd(media);
        fire(AdEvent.AdEventType.STARTED);
    }

    public void discardAdBreak() {
        container.getPlayer().stopAd(media);
        fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
    }

    public void destroy() {
        destroyed = true;
        container.getPlayer().removeCallback(this);
    }

    private void fire(AdEvent.AdEventType type) {
        if (destroyed) return;
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener l : new ArrayList<>(eventListeners)) l.onAdEvent(event);
    }

    @Override public void onPlay(AdMediaInfo info) {}

    @Override public void onPause(AdMediaInfo info) { fire(AdEvent.AdEventType.PAUSED); }

    @Override public void onResume(AdMediaInfo info) { fire(AdEvent.AdEventType.RESUMED); }

    @Override
    public void onEnded(AdMediaInfo info) {
        fire(AdEvent.AdEventType.COMPLETED);
        fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
        fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
    }

    @Override
    public void onError(AdMediaInfo info) {
        AdErrorEvent event = new AdErrorEvent(new AdError("Ad playback failed"));
        for (AdErrorEvent.AdErrorListener l : new ArrayList<>(errorListeners)) l.onAdError(event);
    }

    @Override public void onContentComplete() {}
}
