/*
 * Composes a video ad player from a TextureView, a centred loading spinner and a bottom control
 * bar, with an optional companion ad overlay on top. A VideoController renders into the
 * TextureView and calls back through VideoEventListener and VideoLoadingListener; those callbacks
 * refresh the controls and pass events on to the VideoListener. playVideo sets the current model,
 * which the click handlers need before they do anything. Each new play or start removes a
 * companion overlay left by the previous run.
 */
package com.belbelix.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbelix.sdk.vastparser.VastValidationException;

/**
 * Shows the video of a video ad, with its controls (play/pause, remaining time, mute, fullscreen),
 * a loading spinner and, once the video has finished, its companion ad. It tells its
 * {@link VideoListener} about the ad's events.
 */
public class VideoView extends RelativeLayout implements VideoEventListener, VideoLoadingListener {

    /**
     * ARGB colour: alpha 0x99, which is 153 of 255 or about 60% opaque, over black.
     */
    private static final int CONTROLS_BACKGROUND = 0x99000000;

    private final TextureView textureView;
    private final VideoController videoController;
    private final View loader;
    private final LinearLayout controls;
    private final TextView playButton;
    private final TextView timeText;
    private final TextView muteButton;
    private final TextView fullscreenButton;
    private CompanionAdView companionAdView;
    private VideoListener listener;
    private VideoModel videoModel;
    /**
     * Set by overrideVideoModelAutoplay and never cleared, so every later playVideo on this view
     * starts playback.
     */
    private boolean overrideAutoplay = false;
    /**
     * Marks a pending return from fullscreen; playVideo clears it only when it is called again
     * with the same model.
     */
    private boolean openedFullscreen = false;

    public VideoView(Context context) {
        super(context);
        setTag("video_view");
        setBackgroundColor(Color.BLACK);

        textureView = new TextureView(context);
        LayoutParams textureParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textureParams.addRule(CENTER_IN_PARENT);
        addView(textureView, textureParams);
        // A tap on the video is a click-through, but only once a model is set.
        textureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && videoModel != null) {
                    listener.onAdClickThru(videoModel);
                }
            }
        });
        // The controller gets this view as its event listener and its loading listener, so all the
        // playback callbacks below come from it.
        videoController = new VideoController(textureView, context, this);
        videoController.setVideoLoadingListener(this);

        loader = Utils.createLoader(context);
        loader.setVisibility(GONE);
        LayoutParams loaderParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loaderParams.addRule(CENTER_IN_PARENT);
        addView(loader, loaderParams);

        controls = new LinearLayout(context);
        controls.setOrientation(LinearLayout.HORIZONTAL);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        controls.setBackgroundColor(CONTROLS_BACKGROUND);
        LayoutParams controlsParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bar is added after the video and the spinner, so it draws over the bottom of the
        // video.
        controlsParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(controls, controlsParams);

        playButton = addControl("Pause");
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoModel == null) {
                    return;
                }
                // A user pause marks the model with needToPause before pausing; a user resume
                // clears that mark with resetPause before resuming.
                if (videoController.isPlaying()) {
                    videoModel.needToPause();
                    videoController.pauseVideo(true, false, false);
                } else {
                    videoModel.resetPause();
                    videoController.resumeVideo(true);
                }
            }
        });
        timeText = addControl(Utils.convertMilliSecondsToString(0));
        // Zero width with weight 1 makes the time text take all the spare width, which pushes mute
        // and fullscreen to the right end.
        timeText.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        muteButton = addControl("Mute");
        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoModel == null) {
                    return;
                }
                // The action follows the model's mute state, not the button label; the label is
                // refreshed by the mute and unmute callbacks.
                if (videoModel.isMute()) {
                    videoController.unmuteVideo(false);
                } else {
                    videoController.muteVideo(false);
                }
            }
        });
        fullscreenButton = addControl("Fullscreen");
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoModel == null) {
                    return;
                }
                // The flag is set before switching, so the next playVideo with this model is
                // recognised as coming back from fullscreen.
                openedFullscreen = true;
                videoController.setFullScreeenMode();
                videoModel.setFullscreenMode(true);
                if (listener != null) {
                    listener.onAdFullscreen(VideoView.this, videoModel);
                }
            }
        });
    }

    /**
     * Controls are appended in call order: play, time, mute, fullscreen.
     */
    private TextView addControl(String text) {
        TextView control = new TextView(getContext());
        control.setText(text);
        control.setTextColor(Color.WHITE);
        int padding = Utils.convertToPixels(8, getContext());
        control.setPadding(padding, padding, padding, padding);
        controls.addView(control);
        return control;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    public void scaleOnLandscape(boolean scale) {
        videoController.scaleOnLandscape(scale);
    }

    public void showVideoControls(boolean show) {
        controls.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Plays the model's video from its current position, if the model plays by itself or was
     * started by the user.
     */
    public void playVideo(VideoModel model) {
        // When coming back from fullscreen, fullscreen mode is cleared before updateUI, so the
        // fullscreen button shows again.
        if (openedFullscreen && model == videoModel) {
            // back from fullscreen
            openedFullscreen = false;
            model.setFullscreenMode(false);
        }
        videoModel = model;
        // Order matters: the old overlay is removed before loading, and the controls are refreshed
        // from the model before playback may start.
        removeCompanionAd();
        videoController.loadVideo(model);
        updateUI(model);
        // For example, a model with autoplay off, never started by the user and with no override
        // is loaded but stays paused.
        if (model.isAutoplay() || model.hasManuallyStarted() || overrideAutoplay) {
            videoController.play();
        }
    }

    /**
     * Plays the video even if its model is not set to play by itself.
     */
    public void overrideVideoModelAutoplay() {
        overrideAutoplay = true;
        // With no model yet, only the flag is set, and the next playVideo then plays.
        if (videoModel != null) {
            videoModel.manuallyStart();
            if (!videoController.isPlaying()) {
                videoController.play();
            }
        }
    }

    /**
     * Shows the controls as the model's state has them.
     */
    public void updateUI(VideoModel model) {
        if (model == null) {
            return;
        }
        muteButton.setText(model.isMute() ? "Unmute" : "Mute");
        playButton.setText(model.isPaused() ? "Play" : "Pause");
        // The play button is hidden for models that cannot be paused, and the fullscreen button is
        // hidden while already in fullscreen.
        playButton.setVisibility(model.isPausable() ? VISIBLE : GONE);
        fullscreenButton.setVisibility(model.isFullscreenMode() ? GONE : VISIBLE);
    }

    private void removeCompanionAd() {
        if (companionAdView != null) {
            removeView(companionAdView);
            companionAdView = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window always releases the controller.
        videoController.release();
    }

    @Override
    public void isVideoLoading(boolean loading) {
        loader.setVisibility(loading ? VISIBLE : GONE);
    }

    @Override
    public void videoCanBeRemovedFromAdPool(VideoModel videoModel) {
        if (listener != null) {
            listener.onAdRemoveFromAdPool(videoModel);
        }
    }

    @Override
    public void onFinished(VideoModel videoModel) {
        // When there are no companion ads, nothing happens at the end of the video.
        if (videoModel.getCompanionAds() == null || videoModel.getCompanionAds().isEmpty()) {
            return;
        }
        // The new overlay is built and validated before the old one is removed, so a
        // VastValidationException leaves any current overlay in place and only reports the error.
        CompanionAdView companion = new CompanionAdView(getContext());
        try {
            companion.updateCompanionAd(videoModel.getCompanionAds(), videoModel.getProvider());
        } catch (VastValidationException e) {
            if (listener != null) {
                listener.onAdError(videoModel, e);
            }
            return;
        }
        removeCompanionAd();
        companionAdView = companion;
        companionAdView.setBackgroundColor(Color.BLACK);
        // Full-size and added last, the overlay covers both the video and the controls.
        addView(companionAdView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoModel.setCompanionShown(true);
        if (listener != null) {
            listener.onAdVideoShowCompoundAd(videoModel, this);
        }
    }

    @Override
    public void onImpression(VideoModel videoModel) {
        if (listener != null) {
            listener.onAdVideoImpression(videoModel);
        }
    }

    @Override
    public void videoProgressUpdate(VideoModel videoModel, int progress) {
        if (listener != null) {
            listener.onAdVideoProgress(videoModel, progress);
        }
    }

    @Override
    public void mute(VideoModel videoModel, boolean autoMute) {
        // The model is updated before updateUI so that the label flips; automatic mutes update the
        // UI but are not reported.
        videoModel.setMute(true);
        updateUI(videoModel);
        if (!autoMute && listener != null) {
            listener.onAdMuted(videoModel);
        }
    }

    @Override
    public void unmute(VideoModel videoModel, boolean autoUnmute) {
        videoModel.setMute(false);
        updateUI(videoModel);
        if (!autoUnmute && listener != null) {
            listener.onAdUnmuted(videoModel);
        }
    }

    @Override
    public void videoSizeUpdated(int width, int height) {
        requestLayout();
    }

    @Override
    public void onPause(VideoModel videoModel, boolean postPauseEvent, boolean autoPaused, boolean pausedWhenNotVisible) {
        // The label always changes, but the listener hears of the pause only when postPauseEvent
        // is true.
        playButton.setText("Play");
        if (postPauseEvent && listener != null) {
            listener.onAdPaused(videoModel);
        }
    }

    @Override
    public void onStartPlay(VideoModel videoModel) {
        playButton.setText("Pause");
        // Starting playback again hides any companion overlay and marks it as no longer shown.
        removeCompanionAd();
        videoModel.setCompanionShown(false);
    }

    @Override
    public void onResume(VideoModel videoModel, boolean fireEvent) {
        playButton.setText("Pause");
        if (fireEvent && listener != null) {
            listener.onAdResume(videoModel);
        }
    }

    @Override
    public void videoPositionUpdated(long currentPosition, long duration) {
        // Shows the remaining time: with duration 30000 and position 12500, the text is built from
        // 17500, and a position past the end is clamped to 0.
        timeText.setText(Utils.convertMilliSecondsToString(Math.max(0, duration - currentPosition)));
    }
}
