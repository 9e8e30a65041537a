/*
 * Fullscreen activity that plays a VideoModel handed over through static WeakReferences, and on
 * destruction passes playback back to the small-screen VideoView. onCreate finishes early unless
 * ExoPlayer is available and a model with a path is set. Otherwise it builds a black root layout
 * with a centered VideoView, starts playback unmuted with controls, and fires the fullscreen
 * tracker. Attaching a Communicator fragment puts the activity in paused mode, and the video is
 * replayed once on the next onResume or fragment detach.
 */
package com.belbelix.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.vastparser.VideoEvents;

import java.lang.ref.WeakReference;

public class VideoActivity extends Activity implements FragmentCommunicator {

    /**
     * Static fields shared across instances; they are cleared in onDestroy, and in finish when the
     * fullscreen view was never set up, so a later launch never sees stale views.
     */
    public static WeakReference<VideoModel> videoModel;
    public static WeakReference<VideoView> videoView;
    public static WeakReference<VideoView> smallScreenVideoView;
    /**
     * Set when a Communicator fragment attaches and cleared by resumeVideoPlayAfterClick, so the
     * video is replayed only once per attach.
     */
    private boolean pausedMode;

    public VideoActivity() {
        pausedMode = false;
    }

    private void resumeVideoPlayAfterClick() {
        if (pausedMode) {
            if (videoModel != null && videoModel.get() != null && videoView != null && videoView.get() != null) {
                videoView.get().playVideo(videoModel.get());
            }
            pausedMode = false;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // videoView is assigned only after onCreate passes its early checks. This branch therefore
        // clears the statics when onCreate bailed out; otherwise onDestroy clears them.
        if (videoView == null || videoView.get() == null) {
            videoModel = null;
            videoView = null;
            smallScreenVideoView = null;
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof Communicator) {
            pausedMode = true;
            ((Communicator) fragment).setCommunicator(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Utils.isExoPlayerAvailable()) {
            finish();
            return;
        }
        // The model must be placed in the static videoModel before the activity starts; a missing
        // or collected reference ends the activity.
        if (videoModel == null || videoModel.get() == null) {
            Logger.error("Start VideoActivity without VideoModel");
            finish();
            return;
        }
        final VideoModel model = videoModel.get();
        if (TextUtils.isEmpty(model.getPath())) {
            Logger.error("Start VideoActivity without path of the VideoModel");
            finish();
            return;
        }
        // Must come before setContentView, which Android requires for requesting window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout rootView = new RelativeLayout(this);
        final VideoView rootVideoView = new VideoView(this);
        // Held weakly so the static field does not keep this view alive; finish checks it to tell
        // whether setup completed.
        videoView = new WeakReference<VideoView>(rootVideoView);

        rootVideoView.setListener(new BelbelixVideoListener(this, null));
        rootVideoView.playVideo(model);
        rootVideoView.overrideVideoModelAutoplay();
        rootVideoView.getVideoController().unmuteVideo(false);
        rootVideoView.showVideoControls(true);

        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.setBackgroundColor(Color.BLACK);
        rootView.addView(rootVideoView, layoutParams);
        setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setContentDescription("VideoActivityRootView");

        Utils.triggerTracker(model.getTracker(VideoEvents.fullscreen.name()), model.getProvider(),
                "videoFullscreen");

    }

    @Override
    protected void onDestroy() {
        // Replays the shared model on the small-screen view before the statics are cleared, so the
        // embedded player continues with this model.
        if (smallScreenVideoView != null && smallScreenVideoView.get() != null && videoModel != null && videoModel.get() != null) {
            smallScreenVideoView.get().playVideo(videoModel.get());
        }
        videoModel = null;
        videoView = null;
        smallScreenVideoView = null;
        super.onDestroy();
    }

    @Override
    public void onFragmentDetached() {
        resumeVideoPlayAfterClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeVideoPlayAfterClick();
    }

}
