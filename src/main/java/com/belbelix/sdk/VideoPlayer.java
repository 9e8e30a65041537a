/*
 * Abstraction of the playback engine: it renders to the TextureView it is given and loads a
 * model's video with a Context. It is driven by play, pause, seek, volume, stop and release, and
 * reports state and size through its two listeners.
 */
package com.belbelix.sdk;

import android.content.Context;
import android.view.TextureView;

/**
 * Plays the video file of a {@link VideoModel} onto a {@link TextureView}.
 */
interface VideoPlayer {

    long getCurrentPosition();

    long getDuration();

    void loadVideo(VideoModel videoModel, Context context);

    void pause();

    void play();

    void release();

    void seekTo(long position);

    void setTextureView(TextureView textureView);

    void setVideoPlayerStateListener(VideoPlayerStateListener videoPlayerStateListener);

    void setVideoSizeListener(VideoSizeListener videoSizeListener);

    void setVolume(float volume);

    void stop();
}
