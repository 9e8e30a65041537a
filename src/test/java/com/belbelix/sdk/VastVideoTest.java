/*
 * Checks native video ads built from VAST. bind() loads the native-video placement through
 * NativeAssetsAd, puts a 640x360 media container on screen and binds the chosen ad into it. The
 * SDK then either adds a VideoView that plays the media file and requests tracking URLs as
 * playback passes each point, or shows an image instead. Every outcome is checked against the
 * request log of StandInServer.
 */
package com.belbelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbelix.sdk.ui.MatchWidthImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VastVideoTest {

    /**
     * Prefix of the tracking requests. The path after it names the ad, then the event.
     */
    private static final String TRACK = "GET /belbelix/track/video/";

    private final StandInServer server = StandInAds.start();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Set by onAdLoaded with the loaded batch. It stays null until the load completes.
     */
    private final AtomicReference<List<NativeAssets>> loaded = new AtomicReference<>();
    private final RelativeLayout media = new RelativeLayout(activity);

    /** Loads the ads of the video placement and binds the one at the index into a media container. */
    private void bind(int index) throws Exception {
        NativeAssetsAd ad = Belbelix.build(activity, new NativeAssetsAd.Configuration.Builder()
                .setApiKey("test-key").setAdUnitId("native-video").setCallback(new NativeAssetsAdCallback() {
                    @Override
                    public void onAdLoaded(NativeAssetsAd controller, List<NativeAssets> newAds) {
                        loaded.set(newAds);
                    }
                }));
        // Asks for index + 1 ads so the list has an entry at the requested index.
        ad.loadAds(index + 1);
        StandInAds.await(() -> loaded.get() != null);
        LinearLayout container = new LinearLayout(activity);
        container.addView(media, new LinearLayout.LayoutParams(640, 360));
        activity.setContentView(container);
        // Runs the pending main-looper work from setContentView before the ad is bound into the
        // container.
        shadowOf(Looper.getMainLooper()).idle();
        ad.bindView(new AdLayout.BuilderWithView(container).setMediaContainer(media).build(), loaded.get().get(index));
    }

    @Test
    public void playsTheVastMediaFileFiresItsTrackersAndOpensFullscreen() throws Exception {
        bind(0);
        // Binding puts a VideoView as the container's first child, with its TextureView as the
        // VideoView's first child.
        VideoView videoView = (VideoView) media.getChildAt(0);
        TextureView textureView = (TextureView) videoView.getChildAt(0);
        // Robolectric gives a TextureView no surface, so the SDK would pause the video as not on
        // screen; a device gives it one once the view is on screen, and so does this test.
        textureView.setSurfaceTexture(new SurfaceTexture(0));
        StandInAds.await(() -> server.requests.contains("GET /files/media/ad.mp4") && videoView.getVideoController().isPlaying());

        // Four seconds of looper time pass the first quartile but not the midpoint. Twelve more
        // reach the end, so the trackers fire according to played time, not wall time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        StandInAds.await(() -> server.requests.contains(TRACK + "train/impression")
                && server.requests.contains(TRACK + "train/firstQuartile"));
        assertFalse(server.requests.contains(TRACK + "train/midpoint"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        StandInAds.await(() -> server.requests.contains(TRACK + "train/midpoint")
                && server.requests.contains(TRACK + "train/thirdQuartile")
                && server.requests.contains(TRACK + "train/complete"));

        // The fullscreen control is found by its text. Tapping it starts VideoActivity, which must
        // stay open when built from that intent.
        ArrayList<View> fullscreen = new ArrayList<>();
        videoView.findViewsWithText(fullscreen, "Fullscreen", View.FIND_VIEWS_WITH_TEXT);
        fullscreen.get(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        Activity videoActivity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        assertFalse(videoActivity.isFinishing());
    }

    @Test
    public void ignoresTapsOnPlayAndMuteBeforeTheVideoIsReady() {
        // A VideoView with no video set. Tapping Pause and Mute must not throw, and the size check
        // shows both controls were found and clicked.
        VideoView videoView = new VideoView(activity);
        ArrayList<View> controls = new ArrayList<>();
        videoView.findViewsWithText(controls, "Pause", View.FIND_VIEWS_WITH_TEXT);
        videoView.findViewsWithText(controls, "Mute", View.FIND_VIEWS_WITH_TEXT);
        for (View control : controls) {
            control.performClick();
        }
        assertEquals(2, controls.size());
    }

    @Test
    public void fallsBackToTheImageWhenTheVastHasNoProgressiveMediaFile() throws Exception {
        // The placement's second ad offers only a streamed media file. The SDK reports an error to
        // that ad's tracker and shows the ad's image at the container's size instead.
        bind(1);
        StandInAds.await(() -> media.getChildAt(0) instanceof MatchWidthImageView);
        StandInAds.await(() -> server.requests.contains(TRACK + "train-streamed/error?code=403")
                && server.requests.contains("GET /belbelix/images/640x360/6a1b9a.png"));
    }
}
