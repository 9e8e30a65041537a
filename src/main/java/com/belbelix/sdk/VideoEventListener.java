/*
 * Callbacks from the playback controller to its view; VideoView implements them to update its
 * controls and forward events to its VideoListener. The boolean flags decide forwarding: VideoView
 * reports pauses and resumes only when postPauseEvent or fireEvent is true, and mute changes only
 * when they are not automatic.
 */
package com.belbelix.sdk;

/**
 * Told by {@link VideoController} what happens to the video it plays.
 */
interface VideoEventListener {

    void videoCanBeRemovedFromAdPool(VideoModel videoModel);

    void onFinished(VideoModel videoModel);

    void onImpression(VideoModel videoModel);

    void videoProgressUpdate(VideoModel videoModel, int progress);

    void mute(VideoModel videoModel, boolean autoMute);

    void unmute(VideoModel videoModel, boolean autoUnmute);

    void videoSizeUpdated(int width, int height);

    void onPause(VideoModel videoModel, boolean postPauseEvent, boolean autoPaused, boolean pausedWhenNotVisible);

    void onStartPlay(VideoModel videoModel);

    void onResume(VideoModel videoModel, boolean fireEvent);

    void videoPositionUpdated(long currentPosition, long duration);
}
