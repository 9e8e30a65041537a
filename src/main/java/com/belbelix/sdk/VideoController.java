/*
 * Drives one VideoPlayer over a TextureView for a VideoModel and turns playback into
 * VideoEventListener callbacks. loadVideo releases any previous player, loads the model and seeks
 * to its saved position. play and resumeVideo then schedule the videoEvent runnable, which reposts
 * itself every videoPlayerProgressInterval ms. Each tick reports position, fires the impression
 * once, auto-pauses and resumes on visibility, reports progress milestones and detects the end.
 * onVideoSizeChanged sizes the view and sets the screen height and visible-height threshold used
 * by the visibility check; release stops polling and frees the player.
 */
package com.belbelix.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.NonNull;
import android.view.TextureView;
import android.view.ViewGroup;

import com.belbelix.json2view.DynamicHelper;
import com.belbelix.sdk.logger.Logger;

import java.util.ListIterator;

/**
 * Internal Class controlling the different states of a video
 */

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class VideoController implements VideoPlayerStateListener, VideoSizeListener {

    @NonNull
    VideoPlayer videoPlayer;

    @NonNull
    TextureView textureView;

    @NonNull
    VideoEventListener videoEventListener;

    private VideoModel videoModel;
    private VideoPlayerState currentVideoPlayerState;
    private Context context;
    private int screenHeight = 0;
    private int minimumHeightVisibleToPlay = 0;
    /**
     * Polling period in ms for videoEvent; 500 unless configured.
     */
    private long videoPlayerProgressInterval = DynamicConfiguration.getLong("general", DynamicConfiguration.Settings.videoPlayerProgressInterval, 500L);
    /**
     * Nothing here resets this, so onImpression fires at most once per controller, even across
     * loadVideo calls.
     */
    private boolean hasFirstFrameSeen = false;
    private VideoLoadingListener videoLoadingListener;
    /**
     * Marks a pause made by the visibility check, so only those pauses are resumed automatically
     * when the view becomes visible again.
     */
    private boolean pausedAsNotVisible = false;
    /**
     * Read by onVideoSizeChanged in landscape, non-fullscreen mode to choose between screen height
     * minus 100 dp and the view's measured height.
     */
    private boolean scale = true;

    public VideoController(@NonNull TextureView textureView, @NonNull Context context, @NonNull VideoEventListener videoEventListener) {
        this.textureView = textureView;
        this.context = context;
        this.videoPlayer = new ExoVideoPlayer(context);
        this.videoPlayer.setTextureView(textureView);
        this.videoPlayer.setVideoSizeListener(this);
        this.videoPlayer.setVideoPlayerStateListener(this);
        this.videoEventListener = videoEventListener;
    }

    private void checkForAdRemoval(VideoModel videoModel, int videoPositionPercentage) {
        if (videoModel.isRemovedFromPool()) {
            return;
        }
        // videoStart is -1 when no threshold applies. Otherwise the listener is told on every tick
        // at or past the threshold until isRemovedFromPool reports true.
        int videoStart = Utils.eventTypeToProgress(Utils.convertServerEventsToVast("videoStart"), videoModel.duration);
        if (videoStart != -1 && videoPositionPercentage >= videoStart) {
            videoEventListener.videoCanBeRemovedFromAdPool(videoModel);
        }
    }

    private void checkIfVideoEnded(VideoModel videoModel) {
        long currentPosition = videoModel.getCurrentPosition();
        long duration = getVideoPlayer().getDuration();
        // duration > 0 skips the check before the player knows the length. Removing the callback
        // that run() already reposted stops polling.
        if (duration > 0 && currentPosition >= duration) {

            Logger.debug("checkIfVideoEnded", "duration", Long.toString(duration), "currentPosition",
                    Long.toString(currentPosition));

            textureView.removeCallbacks(videoEvent);
            videoEventListener.onFinished(videoModel);
        }
    }

    /**
     * Runnable that gets executed only in case of video play
     */
    Runnable videoEvent = new Runnable() {
        @Override
        public void run() {
            Logger.debug("VideoController - progressUpdate", "id", videoModel.getId(),
                    "currentState", currentVideoPlayerState != null ? currentVideoPlayerState.toString() : "null",
                    "isVideoFullVisibleInScreen", Boolean.toString(isVideoFullVisibleInScreen()));
            //fires onImpression
            checkVideoImpression();
            int videoPositionPercentage = updateVideoPosition();
            // Reposting before the checks below keeps the loop alive; checkIfVideoEnded removes
            // this post once the video has ended.
            textureView.removeCallbacks(videoEvent);
            textureView.postDelayed(videoEvent, videoPlayerProgressInterval);

            // Auto-pause applies only while playing. The last branch re-issues a pause whenever
            // the model is marked paused.
            if (isPlaying() && !isVideoFullVisibleInScreen()) {
                Logger.debug("VideoController - video play is going to autopaused as not visible", "id", videoModel.getId());
                pausedAsNotVisible = true;
                pauseVideo(true, true, false);
            } else if (pausedAsNotVisible && isVideoFullVisibleInScreen()) {
                pausedAsNotVisible = false;
                resumeVideo(true);
            } else if (videoModel.isPaused()) {
                pauseVideo(true, false, true);
            }
            checkForAdRemoval(videoModel, videoPositionPercentage);
            // Milestones are consumed from the front, and the scan stops at the first one not yet
            // reached, so each is reported once and only after those before it. At 30% with [25,
            // 50, 75], 25 is reported and removed and the scan stops at 50.
            for (ListIterator<Integer> it = videoModel.getProgressToTrack().listIterator(); it.hasNext(); ) {
                int progressToTrack = it.next();
                if (videoPositionPercentage >= progressToTrack) {
                    it.remove();
                    videoEventListener.videoProgressUpdate(videoModel, progressToTrack);
                } else {
                    break;
                }
            }
            checkIfVideoEnded(videoModel);
        }
    };

    private void postVideoEvent() {
        Logger.debug("VideoController postVideoEvent", "id", videoModel.getId(), "currentVideoPlayerState", currentVideoPlayerState != null ? currentVideoPlayerState.toString() : "null");
        textureView.removeCallbacks(videoEvent);
        textureView.post(videoEvent);
    }

    private void reportLoadingState(VideoPlayerState videoPlayerState) {
        if (videoLoadingListener != null) {
            videoLoadingListener.isVideoLoading(videoPlayerState == VideoPlayerState.LOADING);
        }
    }


    /*package*/
    void checkVideoImpression() {
        // Requires both visibility and a position past zero, so the impression waits until
        // playback has advanced while on screen.
        if (!hasFirstFrameSeen && isVideoFullVisibleInScreen() && videoModel.getCurrentPosition() > 0) {
            hasFirstFrameSeen = true;
            videoEventListener.onImpression(videoModel);
        }
    }

    /**
     * returns the VideoPlayer implementation , currently only returns the Exoplayer VideoPlayer implementation
     */
    VideoPlayer getVideoPlayer() {
        // release sets the player to null, so this creates and wires a new one on the next use.
        if (videoPlayer == null) {
            Logger.debug("VideoController - videoplayer is null creating new instance", "id", videoModel.getId());
            videoPlayer = new ExoVideoPlayer(context);
            videoPlayer.setTextureView(textureView);
            videoPlayer.setVideoSizeListener(this);
            videoPlayer.setVideoPlayerStateListener(this);
        }

        return videoPlayer;
    }

    boolean isPaused() {
        return currentVideoPlayerState == VideoPlayerState.PAUSED;
    }

    boolean isPlaying() {
        return currentVideoPlayerState == VideoPlayerState.PLAYING;
    }

    boolean isPlayingModel(VideoModel model) {
        return videoModel == model && isPlaying();
    }

    /**
     * Returns if enough of the texture view is visible on screen to play the video.
     *
     * @return true if the visible height reaches the minimum visible height to play, false otherwise
     */
    boolean isVideoFullVisibleInScreen() {

        // An unavailable surface counts as not visible, which also makes a playing video
        // auto-pause on the next tick.
        if (!textureView.isAvailable()) return false;

        boolean visible = true;

        Rect screenRectangle = new Rect();
        textureView.getGlobalVisibleRect(screenRectangle);

        // The visible rect is clamped to the range 0 to screenHeight, and screenHeight stays 0
        // until onVideoSizeChanged runs. Example: screenHeight 1920 and a 720 px view with a
        // configured 50 percent give a threshold of 360. A rect from 1700 to 2420 clamps to
        // 1700–1920, which is 220 px, so it is not visible.
        int scopedScreenRectangleTop = (screenRectangle.top < 0) ? 0 : screenRectangle.top;
        int scopedScreenRectangleBottom = screenRectangle.bottom > screenHeight ? screenHeight : screenRectangle.bottom;

        //cannot play if the visible height is below the minimum or the top is outside the screen
        if (Math.abs(scopedScreenRectangleTop - scopedScreenRectangleBottom) < minimumHeightVisibleToPlay
                || scopedScreenRectangleTop > screenHeight || scopedScreenRectangleTop < 0) {
            visible = false;
        }

        return visible;
    }

    void loadVideo(VideoModel videoModel) {
        // The model is stored first because getVideoPlayer logs videoModel.getId() when it
        // recreates the player after release.
        this.videoModel = videoModel;
        release();
        Uri uri = Uri.parse(videoModel.getPath());
        if (uri == null) {
            Logger.error("Video Error invalid video uri", null, "path", videoModel.getPath());
            return;
        }
        getVideoPlayer().loadVideo(videoModel, textureView.getContext());
        if (videoModel.isMute()) {
            muteVideo(false);
        }
        getVideoPlayer().seekTo(videoModel.getCurrentPosition());
        updateVideoPosition();
    }

    void muteVideo(boolean autoMute) {
        videoEventListener.mute(videoModel, autoMute);
        getVideoPlayer().setVolume(0);
    }

    @Override
    public void onStateChanged(VideoPlayerState videoPlayerState) {
        Logger.debug("VideoController onStateChanged", "id", videoModel.getId(), "currentVideoPlayerState", currentVideoPlayerState != null ? currentVideoPlayerState.toString() : "null");
        // The old state is logged before it is replaced. The loading listener receives true for
        // LOADING and false for every other state.
        currentVideoPlayerState = videoPlayerState;
        reportLoadingState(currentVideoPlayerState);

    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        Logger.debug("VideoController onVideoSizeChanged", "id", videoModel.getId(), "width", Integer.toString(videoWidth), "height", Integer.toString(videoHeight));
        try {

            screenHeight = Utils.getScreenHeight(textureView.getContext());
            int mDisplayOrientation = textureView.getContext().getResources().getConfiguration().orientation;
            ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
            // Landscape fixes the height and derives the width from the aspect ratio: a 1280x720
            // video at height 1080 gets width 1920. Portrait fixes the width to the measured
            // width: width 1080 gives 1080 * 720 / 1280 = 607.5, truncated to 607.
            if (mDisplayOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (videoModel.isFullscreenMode()) {
                    layoutParams.height = screenHeight;
                } else if (scale) {
                    layoutParams.height = screenHeight - (int) (videoModel.isFullscreenMode() ? 0 : DynamicHelper.dpToPx(100));
                } else {
                    layoutParams.height = textureView.getMeasuredHeight();
                }
                layoutParams.width = (int) (1f * videoWidth * layoutParams.height / videoHeight);
            } else {
                layoutParams.width = textureView.getMeasuredWidth();
                layoutParams.height = (int) (1f * videoHeight * layoutParams.width / videoWidth);
                Logger.debug("VideoController  - video play setting height static", "id", videoModel.getId());
            }
            // This is the threshold isVideoFullVisibleInScreen reads: view height times the
            // configured percentage, divided by 100 and truncated.
            minimumHeightVisibleToPlay = (int) (layoutParams.height * DynamicConfiguration.getIntFallbackToDefault("general", DynamicConfiguration.Settings.videoVisibilityPercentage) / 100f);

            videoModel.setWidth(layoutParams.width);
            videoModel.setHeight(layoutParams.height);
            videoEventListener.videoSizeUpdated(layoutParams.width, layoutParams.height);
            textureView.setLayoutParams(layoutParams);
            textureView.requestLayout();
        } catch (Exception e) {
            Logger.error("Fail to resize VideoView", e);
        }
    }

    void pauseVideo(boolean postPauseEvent, boolean autoPaused, boolean isVideoPausedWhenNotPreviouslyVisible) {
        videoEventListener.onPause(videoModel, postPauseEvent, autoPaused, isVideoPausedWhenNotPreviouslyVisible);
        getVideoPlayer().pause();
    }

    /**
     * The listener is told first, and polling is queued before the player starts. post runs the
     * first tick later on the view's thread.
     */
    void play() {
        videoEventListener.onStartPlay(videoModel);
        postVideoEvent();
        getVideoPlayer().play();
    }

    void release() {
        // Callbacks are removed first so no tick reaches the released player. screenHeight and the
        // threshold return to 0 until the next onVideoSizeChanged.
        textureView.removeCallbacks(videoEvent);
        currentVideoPlayerState = null;
        screenHeight = 0;
        minimumHeightVisibleToPlay = 0;
        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.setTextureView(null);
            videoPlayer.release();
        }
        videoPlayer = null;
    }

    void resumeVideo(boolean fireEvent) {
        videoEventListener.onResume(videoModel, fireEvent);
        // After ENDED, playback restarts from 0 and the milestones from extractProgressToTrack are
        // added back, so progress is reported again. Otherwise playback seeks to the model's saved
        // position.
        if (currentVideoPlayerState == VideoPlayerState.ENDED) {
            getVideoPlayer().seekTo(0);
            videoModel.getProgressToTrack().addAll(videoModel.extractProgressToTrack());
        } else {
            getVideoPlayer().seekTo(videoModel.getCurrentPosition());
        }
        postVideoEvent();
        getVideoPlayer().play();
    }

    void scaleOnLandscape(boolean scale) {
        this.scale = scale;
    }

    void setFullScreeenMode() {
        // Setting PAUSED directly makes isPaused true at once, without waiting for the player's
        // state callback. It passes false for posting a pause event.
        currentVideoPlayerState = VideoPlayerState.PAUSED;
        pauseVideo(false, false, false);
    }

    public void setVideoLoadingListener(VideoLoadingListener loadingListener) {
        videoLoadingListener = loadingListener;
    }

    void unmuteVideo(boolean autoUnmute) {
        videoEventListener.unmute(videoModel, autoUnmute);
        getVideoPlayer().setVolume(1);
    }

    int updateVideoPosition() {
        long videoDuration = getVideoPlayer().getDuration();
        long currentPosition = getVideoPlayer().getCurrentPosition();
        // Float division gives the whole percentage, e.g. 7,500 ms of 30,000 ms is 25. The model
        // and the listener receive the raw milliseconds.
        int videoPositionPercentage = (int) (100f * currentPosition / videoDuration);
        if (videoModel != null) {
            videoModel.setCurrentPosition(currentPosition);
        }

        videoEventListener.videoPositionUpdated(currentPosition, videoDuration);
        return videoPositionPercentage;
    }
}
