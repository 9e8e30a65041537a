// Stand-in: Google IMA SDK (interactive media ads, VAST video) the app's ad player, which the SDK drives and which reports back through its callbacks.
package com.google.ads.interactivemedia.v3.api.player;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;

public interface VideoAdPlayer {
    void addCallback(VideoAdPlayerCallback callback);
    void removeCallback(VideoAdPlayerCallback callback);
    void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo);
    void playAd(AdMediaInfo adMediaInfo);
    void pauseAd(AdMediaInfo adMediaInfo);
    void stopAd(AdMediaInfo adMediaInfo);
    void release();
    VideoProgressUpdate getAdProgress();
    int getVolume();

    /**
     * This stub lacks the IMA callbacks onLoaded, onBuffering, onAdProgress and onVolumeChanged,
     * so a player here cannot report those.
     */
    interface VideoAdPlayerCallback {
        void onPlay(AdMediaInfo adMediaInfo);
        void onPause(AdMediaInfo adMediaInfo);
        void onResume(AdMediaInfo adMediaInfo);
        void onEnded(AdMediaInfo adMediaInfo);
        void onError(AdMediaInfo adMediaInfo);
        void onContentComplete();
    }
}
