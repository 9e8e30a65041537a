/*
 * Wraps a SimpleExoPlayer behind the VideoPlayer interface. The constructor builds the player with
 * adaptive track selection and registers this object for player and video events. loadVideo
 * prepares an extractor media source for the model's path, and the control methods forward
 * straight to the player. ExoPlayer state callbacks are mapped to VideoPlayerState and passed to
 * the state listener only when the mapped state changes. Size changes are forwarded as well.
 * Playback errors fire the model's error trackers and are logged.
 */
package com.belbelix.sdk;

import android.content.Context;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.TextureView;

import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.vastparser.ErrorCodes;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class ExoVideoPlayer implements
        VideoPlayer,
        ExoPlayer.EventListener,
        SimpleExoPlayer.VideoListener {

    /**
     * Created once and reused across loadVideo calls; an ExoPlayer cannot be used again after
     * release().
     */
    @NonNull
    private SimpleExoPlayer player;

    @Nullable
    private VideoPlayerStateListener videoPlayerStateListener;

    @Nullable
    private VideoSizeListener videoSizeListener;

    /**
     * The last state broadcast. loadVideo resets it to null so the first non-null state of a new
     * video is delivered.
     */
    private VideoPlayerState previousVideoPlayerState = null;

    @Nullable
    private VideoModel videoModel = null;

    public ExoVideoPlayer(@NonNull final Context context) {
        final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // The adaptive factory chooses among video tracks using the bandwidth that the meter
        // measures.
        final AdaptiveVideoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
        player = ExoPlayerFactory.newSimpleInstance(context,
                new DefaultTrackSelector(videoTrackSelectionFactory),
                new DefaultLoadControl());
        player.addListener(this);
        player.setVideoListener(this);
    }

    private void broadcastStateUpdate(VideoPlayerState state) {
        if (videoPlayerStateListener != null) {
            videoPlayerStateListener.onStateChanged(state);
        }
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public void loadVideo(VideoModel videoModel, Context context) {
        this.videoModel = videoModel;

        // getPath must return text that Uri.parse accepts; a null path throws here.
        Uri mp4VideoUri = Uri.parse(videoModel.getPath());
        previousVideoPlayerState = null;

        // Measures bandwidth during playback.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        // HTTP requests for the media send a user agent built from the "belbelixSDK" label.
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(context, Util.getUserAgent(context, "belbelixSDK"), bandwidthMeter);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // The two nulls are the event handler and listener, so no separate load listener is
        // attached to this source.
        ExtractorMediaSource videoSource = new ExtractorMediaSource(mp4VideoUri, dataSourceFactory, extractorsFactory, null, null);
        // prepare starts buffering. Playback begins only once play() sets playWhenReady.
        player.prepare(videoSource);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerError(final ExoPlaybackException error) {
        if (videoModel != null) {
            // Error tracker URLs are taken from the model's error list with the code
            // VIDEO_PLAYER_CANNOT_PLAY, and they fire before the error is logged.
            Utils.triggerTracker(ErrorCodes.getURLs(videoModel.error, ErrorCodes.VIDEO_PLAYER_CANNOT_PLAY), videoModel.getProvider(), "videoError");
        }
        Logger.error("ExoPlayer|Failed to play video", error, "videoModel", videoModel == null ? "null" : videoModel.getId());
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        VideoPlayerState videoPlayerState = null;

        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                videoPlayerState = VideoPlayerState.LOADING;
                break;
            case ExoPlayer.STATE_ENDED:
                videoPlayerState = VideoPlayerState.ENDED;
                break;
            case ExoPlayer.STATE_IDLE:
                videoPlayerState = VideoPlayerState.IDLE;
                break;
            case ExoPlayer.STATE_READY:
                // READY is split by playWhenReady. For example, after pause() the player reports
                // READY with playWhenReady false, which maps to PAUSED.
                if (playWhenReady) {
                    videoPlayerState = VideoPlayerState.PLAYING;
                } else {
                    videoPlayerState = VideoPlayerState.PAUSED;
                }
                break;
            default:
                // Unknown states map to null, which is broadcast only if the previous state was
                // non-null.
                videoPlayerState = null;
        }

        // Different callbacks can map to the same state, such as BUFFERING reported with
        // playWhenReady toggled. Both map to LOADING, so the listener hears it once.
        if (previousVideoPlayerState != videoPlayerState) {
            previousVideoPlayerState = videoPlayerState;
            broadcastStateUpdate(videoPlayerState);
        }
    }

    @Override
    public void onPositionDiscontinuity() {
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onVideoSizeChanged(final int width, final int height, final int unappliedRotationDegrees, final float pixelWidthHeightRatio) {
        if (videoSizeListener != null) {
            // Only width and height are forwarded; the rotation and pixel ratio are dropped.
            videoSizeListener.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void pause() {
        // Only clears playWhenReady; the listener learns about the pause through
        // onPlayerStateChanged.
        player.setPlayWhenReady(false);
    }

    @Override
    public void play() {
        player.setPlayWhenReady(true);
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void seekTo(long position) {
        player.seekTo(position);
    }

    @Override
    public void setTextureView(final TextureView textureView) {
        player.setVideoTextureView(textureView);
    }

    @Override
    public void setVideoPlayerStateListener(@Nullable final VideoPlayerStateListener videoPlayerStateListener) {
        this.videoPlayerStateListener = videoPlayerStateListener;
    }

    @Override
    public void setVideoSizeListener(@Nullable final VideoSizeListener videoSizeListener) {
        this.videoSizeListener = videoSizeListener;
    }

    @Override
    public void setVolume(float volume) {
        // ExoPlayer expects a volume from 0 (silent) to 1 (full).
        player.setVolume(volume);
    }

    @Override
    public void stop() {
        player.stop();
    }
}
