/*
 * Turns video playback events into tracker calls and controller actions for one ad. For each event
 * with a non-null VideoModel, the model's matching tracking URLs are fired through
 * Utils.triggerTracker. A click-through sends the user to the model's target through
 * Utils.redirectUser, and pool removal and fullscreen requests are passed to the controller. Both
 * the context and the controller are held weakly, so the controller-bound events do nothing once
 * the controller has been collected.
 */
package com.belbelix.sdk;

import android.content.Context;

import com.belbelix.sdk.vastparser.ErrorCodes;
import com.belbelix.sdk.vastparser.VideoEvents;

import java.lang.ref.WeakReference;

/**
 * This listener, listens to events while the video plays.
 */
public class BelbelixVideoListener implements VideoListener {

    /**
     * Weak references keep this listener from stopping the context or the controller from being
     * garbage collected.
     */
    WeakReference<Context> weakContext;
    WeakReference<BaseController> controller;

    /**
     * BelbelixVideoListener constructor.
     *
     * @param context The context.
     * @param adController The controller.
     */
    BelbelixVideoListener(Context context, BaseController adController) {
        this.weakContext = new WeakReference<>(context);
        this.controller = new WeakReference<>(adController);
    }

    @Override
    public void onAdVideoShowCompoundAd(VideoModel videoModel, VideoView videoView) {
        // Not handled here.
    }

    @Override
    public void onAdError(VideoModel videoModel, Exception e) {
        if (null != videoModel) {
            // Error trackers are looked up for the VIDEO_PLAYER_CANNOT_PLAY code, whatever
            // exception was received.
            Utils.triggerTracker(
                    ErrorCodes.getURLs(videoModel.error, ErrorCodes.VIDEO_PLAYER_CANNOT_PLAY),
                    videoModel.getProvider(),
                    "videoError");
        }
    }

    @Override
    public void onAdVideoImpression(VideoModel videoModel) {
        if (null != videoModel) {
            Utils.triggerTracker(
                    videoModel.impressions,
                    videoModel.getProvider(),
                    "videoImpression");
        }
    }

    @Override
    public void onAdPaused(VideoModel videoModel) {
        if (null != videoModel) {
            Utils.triggerTracker(
                    videoModel.getTracker(VideoEvents.pause.name()),
                    videoModel.getProvider(),
                    "videoPaused");
        }
    }

    @Override
    public void onAdResume(VideoModel videoModel) {
        if (null != videoModel) {
            Utils.triggerTracker(
                    videoModel.getTracker(VideoEvents.resume.name()),
                    videoModel.getProvider(),
                    "videoResumed");
        }
    }

    @Override
    public void onAdVideoProgress(VideoModel videoModel, int progress) {
        if (null != videoModel) {
            // The progress value decides which progress trackers fire, through getProgressTracker.
            Utils.triggerTracker(
                    videoModel.getProgressTracker(progress),
                    videoModel.getProvider(),
                    "videoProgress");
        }
    }

    @Override
    public void onAdMuted(VideoModel videoModel) {
        if (null != videoModel) {
            // Mute and unmute look up their trackers by literal event names, while pause and
            // resume use VideoEvents names.
            Utils.triggerTracker(videoModel.getTracker("mute"), videoModel.getProvider(), "videoMute");
        }
    }

    @Override
    public void onAdUnmuted(VideoModel videoModel) {
        if (null != videoModel) {
            Utils.triggerTracker(videoModel.getTracker("unmute"), videoModel.getProvider(), "videoUnmute");
        }
    }

    @Override
    public void onAdClickThru(VideoModel videoModel) {
        if (null != videoModel) {
            // The context may already have been collected, in which case null is passed on to
            // redirectUser.
            Utils.redirectUser(
                this.weakContext.get(),
                videoModel.clickThrough,
                videoModel.clickTracking,
                videoModel.getListener(),
                videoModel.getProvider());
        }
    }

    @Override
    public void onAdRemoveFromAdPool(VideoModel videoModel) {
        // The model is marked as removed before the controller drops its id from the pool.
        if (null != videoModel && controller != null && controller.get() != null) {
            videoModel.removedFromPool();
            controller.get().removeFromAdPool(videoModel.id);
        }
    }

    @Override
    public void onAdFullscreen(VideoView videoView, VideoModel videoModel) {
        if (null != videoModel && controller != null && controller.get() != null) {
            // Without a live controller, a fullscreen request is dropped without notice.
            controller.get().loadFullscreenVideo(videoView, videoModel);
        }
    }
}
