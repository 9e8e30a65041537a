/*
 * App-facing video events raised by VideoView. onAdVideoShowCompoundAd follows a companion overlay
 * added after the video ends, onAdError reports a companion ad that failed VAST validation, and
 * onAdFullscreen follows a press of the fullscreen button.
 */
package com.belbelix.sdk;

/**
 * Told by a {@link VideoView} about the events of its video ad.
 */
interface VideoListener {

    void onAdVideoShowCompoundAd(VideoModel videoModel, VideoView videoView);

    void onAdError(VideoModel videoModel, Exception e);

    void onAdVideoImpression(VideoModel videoModel);

    void onAdPaused(VideoModel videoModel);

    void onAdResume(VideoModel videoModel);

    void onAdVideoProgress(VideoModel videoModel, int progress);

    void onAdMuted(VideoModel videoModel);

    void onAdUnmuted(VideoModel videoModel);

    void onAdClickThru(VideoModel videoModel);

    void onAdRemoveFromAdPool(VideoModel videoModel);

    void onAdFullscreen(VideoView videoView, VideoModel videoModel);
}
