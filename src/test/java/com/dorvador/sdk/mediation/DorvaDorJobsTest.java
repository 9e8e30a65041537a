/*
 * Drives the SDK end to end through its public loader and video calls, and checks what reached the
 * app. A one-time init points remote config and analytics at StandInServer and waits for the
 * adapter statuses. Each load then builds a DorvaDorAdLoader with a Result listener and pumps the
 * main looper until that listener holds an ad or an error. Tests assert on the delivered ad or
 * error code, the getAd requests StandInServer logged, the trackers DorvaDorAdServer logged, and
 * AdsCache. Statuses, the init flag, the cache and the server logs are shared by every test in
 * this sandbox, so init runs at most once and request counts are filtered by ad unit.
 */
package com.dorvador.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.dorvador.sdk.R;
import com.dorvador.sdk.mediation.dorvador.DorvaDorInterstitialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import standin.DorvaDorAdServer;
import standin.StandInServer;

/**
 * The SDK's jobs through its public API, against the stand-in server's DorvaDor ad server and the
 * remote config data of stubs/data/dorvador. The SDK is a process-wide singleton, so it is
 * initialised once for all tests, in a sandbox of their own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dorvador.sdk.mediation.jobs")
public class DorvaDorJobsTest {

    /**
     * Filled once by the initializeSdk callback; being non-empty is what tells init that the SDK
     * has finished starting. It is static, so it outlives each test instance within the sandbox.
     */
    private static final List<AdapterStatus> statuses = new ArrayList<>();
    /**
     * Set only after a successful init, so a test whose init timed out leaves it false and the
     * next test tries again.
     */
    private static boolean initialised;

    /** What one load handed to the app. */
    static final class Result extends MediationAdListener {
        /**
         * Holds whichever format the placement delivered; callers cast it to the type their
         * placement is set up for.
         */
        Object ad;
        AdError error;

        @Override public void onBannerAdLoaded(MediationBannerAd ad) { this.ad = ad; }
        @Override public void onNativeAdLoaded(MediationNativeAd ad) { this.ad = ad; }
        @Override public void onInterstitialAdLoaded(MediationInterstitialAd ad) { this.ad = ad; }
        @Override public void onFailure(AdError adError) { error = adError; }

        /**
         * Either callback ends a load, so await stops on success and on failure alike.
         */
        boolean done() { return ad != null || error != null; }
    }

    /**
     * Polls the condition. Each round runs the due main-looper tasks, then moves the looper clock
     * on by 10 ms so delayed tasks also come due. The 15 s limit is measured in real wall-clock
     * time and fails the test with "timed out".
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        // Runs whatever the satisfying callback posted, so the test sees its effects as soon as
        // await returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs once per sandbox. The system properties are saved before StandInServer starts and
     * restored only after the SDK has started. The SDK therefore reads the server's hosts and
     * URLs, while later code sees the saved values again.
     */
    private static void init() throws Exception {
        if (!initialised) {
            Properties properties = SandboxProperties.save();
            StandInServer server = StandInServer.start();
            // Set before initializeSdk, which is where this property is read.
            System.setProperty("firebase.remoteconfig", server.baseUrl() + "/files/dorvador/remote_config.json");
            System.setProperty("dorvador.analytics.url", server.baseUrl() + "/dorvador/analytics/");
            DorvaDor.INSTANCE.initializeSdk(RuntimeEnvironment.getApplication(), statuses::addAll);
            // The statuses arrive once initialisation is done, so no load can start against a
            // half-started SDK.
            await(() -> !statuses.isEmpty());
            SandboxProperties.restore(properties);
            initialised = true;
        }
    }

    private static Result load(String placement) throws Exception {
        return load(placement, null);
    }

    /**
     * Calls init first, so any test may be the first to load. The interstitial listener is
     * attached only when one is given. The call blocks until the Result is done and returns
     * failures too, so callers read error themselves.
     */
    private static Result load(String placement, InterstitialAdEventsListener interstitialListener) throws Exception {
        init();
        Result result = new Result();
        DorvaDorAdLoader.Builder builder = DorvaDorAdLoader.Companion.builder().withAdsListener(result);
        if (interstitialListener != null) {
            builder.withInterstitialAdEventsListener(interstitialListener);
        }
        // Uses the application as context, not an Activity.
        builder.build().loadAd(AdRequestConfiguration.Companion.builder(RuntimeEnvironment.getApplication(), placement).build());
        await(result::done);
        return result;
    }

    /**
     * Counts logged getAd requests whose adunit_id parameter equals unit exactly: the regex must
     * match the whole line and allows only an & or the end after the unit. For seq_b_u, "GET
     * /dorvador/getAd?adunit_id=seq_b_u&n=1" counts, while a longer id such as seq_b_u2 does not.
     * The log is read through StandInServer.start(), which is expected to hand back this sandbox's
     * server.
     */
    private static int getAdRequests(String unit) {
        int count = 0;
        for (String request : StandInServer.start().requests) {
            if (request.startsWith("GET /dorvador/getAd") && request.matches(".*[?&]adunit_id=" + unit + "(&.*)?")) count++;
        }
        return count;
    }

    /**
     * Fails with the load's error in the message when no ad came. Use it only for native
     * placements, since it casts the ad to MediationNativeAd.
     */
    private static String headline(Result result) {
        assertNotNull("no ad: " + result.error, result.ad);
        return ((MediationNativeAd) result.ad).getHeadLine();
    }

    // Init through remote config, adapter statuses, unknown placement.

    @Test
    public void initializeSdk_initialisesEnabledCompatibleAdapters() throws Exception {
        init();
        // Exactly one status, so only the DORVADOR adapter was initialised from this remote
        // config.
        assertEquals(1, statuses.size());
        assertEquals("DORVADOR", statuses.get(0).getAdapterName());
        assertTrue(statuses.get(0).getStatus());
    }

    @Test
    public void placementNotInConfig_failsWithCode2() throws Exception {
        // Code 2 is the failure for a placement that is absent from the remote config.
        assertEquals(2, load("no_such_placement").error.getErrorCode());
    }

    // The DorvaDor adapter's own ads.

    @Test
    public void banner_showsTheAdHtml() throws Exception {
        Result result = load("dorvador_banner_300x250");
        // The banner view is attached to a live Activity's layout before its content is inspected.
        View view = ((MediationBannerAd) result.ad).getView();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(view);
        // Lets the view's attach work run, so that its WebView has loaded the ad.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) ((ViewGroup) view).getChildAt(0);
        // The ad HTML was loaded as Base64 data, so it is decoded before it is searched.
        String html = new String(android.util.Base64.decode(shadowOf(webView).getLastLoadData().data, android.util.Base64.DEFAULT));
        assertTrue(html.contains("banner_u1 ad"));
    }

    @Test
    public void native_hasAssetsAndFiresTrackersThroughItsView() throws Exception {
        // Builds its own loader because load() attaches no AdEventsListener, which this test needs
        // in order to record the impression and the click.
        init();
        List<String> events = new ArrayList<>();
        Result result = new Result();
        DorvaDorAdLoader.Companion.builder().withAdsListener(result).withAdsEventsListener(new AdEventsListener() {
            @Override public void onAdImpression() { events.add("impression"); }
            @Override public void onAdClicked() { events.add("click"); }
        }).build().loadAd(AdRequestConfiguration.Companion.builder(RuntimeEnvironment.getApplication(), "dorvador_native_test").build());
        await(result::done);
        MediationNativeAd ad = (MediationNativeAd) result.ad;
        assertTrue(ad.getHeadLine().startsWith("native_u1 ad"));
        assertTrue(ad.getBody().startsWith("Body of native_u1"));
        assertEquals("Open", ad.getCallToAction());
        assertNotNull(ad.getMediaView());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediationNativeAdView adView = new MediationNativeAdView(activity);
        android.widget.TextView headline = new android.widget.TextView(activity);
        adView.addView(headline);
        adView.addView(ad.getMediaView());
        adView.setHeadlineView(headline);
        // Registers the headline as the clickable asset before the ad is bound and shown, so the
        // later tap goes through the ad's click handling.
        ad.trackViews(adView, null, java.util.Collections.singletonMap("headline", headline));
        adView.setNativeAd(ad);
        // Putting the ad view on screen is what produces the impression.
        activity.setContentView(adView);
        headline.performClick();
        // Both trackers are requests the SDK sends to DorvaDorAdServer, matched here by the ad id
        // prefix.
        await(() -> DorvaDorAdServer.trackers.stream().anyMatch(t -> t.startsWith("imp?ad=native_u1"))
                && DorvaDorAdServer.trackers.stream().anyMatch(t -> t.startsWith("click?ad=native_u1")));
        // The order shows that the impression fired on display, before the tap's click.
        assertEquals(java.util.Arrays.asList("impression", "click"), events);
        // The media view loads the main image through Glide once attached.
        android.widget.ImageView image = (android.widget.ImageView) ((ViewGroup) ad.getMediaView()).getChildAt(0);
        await(() -> image.getDrawable() != null);
    }

    @Test
    public void interstitial_showOpensTheActivityWithItsOwnAdWhichCloses() throws Exception {
        List<String> events = new ArrayList<>();
        // Records the interstitial lifecycle in the order the SDK reports it.
        Result result = load("dorvador_interstitial_test", new InterstitialAdEventsListener() {
            @Override public void onAdClicked() { events.add("click"); }
            @Override public void onAdOpened() { events.add("open"); }
            @Override public void onAdClosed() { events.add("close"); }
            @Override public void onAdImpression() { events.add("impression"); }
        });
        // The backfill after the load loads the next ad, which must not take this ad's place.
        await(() -> AdsCache.INSTANCE.exists("dorvador_interstitial_test"));
        ((MediationInterstitialAd) result.ad).showAd(RuntimeEnvironment.getApplication());
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records the start instead of running it. The recorded Intent is then used to
        // build the activity by hand, so the activity gets whatever the SDK put in it.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DorvaDorInterstitialActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<DorvaDorInterstitialActivity> controller =
                Robolectric.buildActivity(DorvaDorInterstitialActivity.class, started).setup();
        ViewGroup adLayout = controller.get().findViewById(R.id.adLayout);
        // Exactly one child: the shown ad's container, which holds its WebView.
        assertEquals(1, adLayout.getChildCount());
        WebView webView = (WebView) ((ViewGroup) adLayout.getChildAt(0)).getChildAt(0);
        String html = new String(android.util.Base64.decode(shadowOf(webView).getLastLoadData().data, android.util.Base64.DEFAULT));
        // Ad 1 is the one the load delivered; the backfilled ad 2 sits in the cache and must not
        // replace it.
        assertTrue(html.contains("inter_u1 ad 1"));
        controller.get().findViewById(R.id.icClose).performClick();
        // The close button finishes the activity; destroying it afterwards completes the
        // lifecycle.
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        await(() -> DorvaDorAdServer.trackers.stream().anyMatch(t -> t.startsWith("imp?ad=inter_u1")));
        // Exactly one inter_u1 impression, for ad 1, so the cached backfill was not counted as
        // shown.
        assertEquals(java.util.Arrays.asList("imp?ad=inter_u1-1"), DorvaDorAdServer.trackers.stream().filter(t -> t.startsWith("imp?ad=inter_u1")).collect(java.util.stream.Collectors.toList()));
        // open comes before impression, and close comes last.
        assertEquals(java.util.Arrays.asList("open", "impression", "close"), events);
    }

    /** Android restores the interstitial's screen in a new process, where no ad was shown; it still closes. */
    @Test
    @Config(instrumentedPackages = "com.dorvador.sdk.mediation.newprocess")
    public void interstitialActivityRestoredInANewProcess_closes() {
        // Passing a Bundle to setup hands the activity saved state, as a restore would, and no
        // Intent from a show is given.
        ActivityController<DorvaDorInterstitialActivity> controller =
                Robolectric.buildActivity(DorvaDorInterstitialActivity.class).setup(new Bundle());
        controller.get().findViewById(R.id.icClose).performClick();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void unified_deliversTheServersBanner() throws Exception {
        // The unified placement yields whatever format the server returned, here a banner.
        assertTrue(load("dorvador_unified_test").ad instanceof MediationBannerAd);
    }

    // Waterfall and cache.

    @Test
    public void tiers_areTriedByPriority() throws Exception {
        // tier_high_u fills first, so the higher-priority tier is asked before the lower ones.
        assertTrue(headline(load("tiers_test")).startsWith("tier_high_u"));
    }

    @Test
    public void parallel_loadsTheWholeTierAndDispatchesTheHighestPriority() throws Exception {
        // par_a_u's ad is dispatched as the highest priority, yet par_b_u in the same tier is
        // requested too. That request may land after the dispatch, hence the wait.
        assertTrue(headline(load("parallel_test")).startsWith("par_a_u"));
        await(() -> getAdRequests("par_b_u") > 0);
    }

    @Test
    public void sequential_stopsAtTheFirstAdapterThatFills() throws Exception {
        // The placement's adRequestFlowExp (value 1.0) always picks the sequential strategy.
        assertTrue(headline(load("sequential_test")).startsWith("seq_b_u"));
        // seq_empty_u is asked once and returns nothing, seq_b_u fills, and seq_c_u after it is
        // never asked.
        assertEquals(1, getAdRequests("seq_empty_u"));
        assertEquals(0, getAdRequests("seq_c_u"));
    }

    @Test
    public void headerBidding_picksTheHighestEcpm() throws Exception {
        Result result = load("headerbid_test");
        assertTrue(headline(result).startsWith("hb_high_u"));
        // The delivered ad carries the winning eCPM, 3.0, matched with no tolerance.
        assertEquals(3.0, ((MediationNativeAd) result.ad).getECPM(), 0.0);
    }

    @Test
    public void loadedAd_isServedFromTheCacheAndBackfilled() throws Exception {
        // The first load of the placement gets the first ad the server hands out for cache_u.
        assertEquals("cache_u ad 1", headline(load("cache_test")));
        // The backfill after the load caches the next ad, which the next request gets from the cache
        // (a request of its own would get ad 3; that load's own backfill may already be under way).
        await(() -> AdsCache.INSTANCE.exists("cache_test"));
        // Two requests: the load's own and the backfill's.
        assertEquals(2, getAdRequests("cache_u"));
        // Served from the cache, so it is ad 2 rather than the ad 3 a new request would get.
        assertEquals("cache_u ad 2", headline(load("cache_test")));
    }

    @Test
    public void expiredAd_isNotServedFromTheCache() throws Exception {
        long now = System.currentTimeMillis();
        // With the one-minute ttl, an entry requested 120 s ago is 60 s past expiry, while one
        // requested now has the whole minute left.
        CacheEntry stale = entry(now - 120_000);
        CacheEntry fresh = entry(now);
        AdsCache.INSTANCE.put("expiry_test", stale);
        // An expired entry does not count as present.
        assertFalse(AdsCache.INSTANCE.exists("expiry_test"));
        AdsCache.INSTANCE.put("expiry_test", fresh);
        // The fresh entry comes back as the very object that was put in.
        assertSame(fresh, AdsCache.INSTANCE.getOrNull("expiry_test", ""));
        // A get hands the ad out once.
        assertNull(AdsCache.INSTANCE.getOrNull("expiry_test", ""));
    }

    /** A banner ad cached at the given time, with a ttl of one minute. */
    private static CacheEntry entry(long requestTimeInMs) {
        // A minimal banner ad: only the ttl, type and SDK carry values, it has no view, and
        // destroy does nothing.
        MediationBannerAd ad = new MediationBannerAd() {
            MediationCallback callback;
            @Override public AdType getAdType() { return AdType.BANNER; }
            @Override public long getTtl() { return 60_000; }
            @Override public SDK getSdk() { return SDK.DORVADOR; }
            @Override public void destroy() { }
            @Override public MediationCallback getMediationCallback() { return callback; }
            @Override public void setMediationCallback(MediationCallback value) { callback = value; }
            @Override public View getView() { return null; }
        };
        // Only the request time differs between the entries built here.
        return new CacheEntry(1.0, 1.0, ad, requestTimeInMs, "unit", null, false);
    }

    @Test
    public void noFill_failsWithCode3() throws Exception {
        // Code 3 is the failure when the placement's units return no ad.
        assertEquals(3, load("nofill_test").error.getErrorCode());
    }

    /** An AppLovin native load given a context that is not an Activity throws; the partner placements' SDK. */
    @Test
    @Config(instrumentedPackages = PartnerJobs.SANDBOX)
    public void failedLoad_failsOnlyItself() throws Exception {
        // The AppLovin load fails with code 6, yet the AdMob banner in the same partner SDK still
        // loads, so one failed adapter does not break other placements.
        assertEquals(6, PartnerJobs.load("applovin_native_test").error.getErrorCode());
        assertNotNull(PartnerJobs.load("admob_banner_test").ad);
    }

    // IMA video ads, played in the app's VideoView.

    /** The video ad events the app heard, in order. */
    static final class VideoEvents extends VideoAdEventsListener {
        /**
         * Events are kept in arrival order. A load failure goes to error instead, so an empty list
         * means no ad event happened at all.
         */
        final List<String> events = new ArrayList<>();
        AdError error;

        @Override public void onAdLoaded() { events.add("loaded"); }
        @Override public void onContentPauseRequested() { events.add("content pause"); }
        @Override public void onAdPlayed() { events.add("played"); }
        @Override public void onContentResumeRequested() { events.add("content resume"); }
        @Override public void onAllAdCompleted() { events.add("all completed"); }
        @Override public void onAdLoadFailure(AdError adError) { error = adError; }
    }

    /** Loads the placement's video ad for a VideoView and, if asked, shows it. */
    private static VideoView videoAd(String placement, VideoEvents listener, boolean show) throws Exception {
        // Shares the one-time init with the load tests. The VideoView sits in a container in a
        // live Activity, and the same arguments go to load and to show, so the show finds what the
        // load prepared.
        init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        VideoView videoView = new VideoView(activity);
        container.addView(videoView);
        activity.setContentView(container);
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        AdRequestConfiguration configuration = AdRequestConfiguration.Companion.builder(activity, placement).build();
        DorvaDor.INSTANCE.loadVideoAd(activity, "https://content.example/video", container, videoView, null, audioManager, configuration, listener);
        // Lets the load's posted work run before any show.
        shadowOf(Looper.getMainLooper()).idle();
        if (show) {
            DorvaDor.INSTANCE.showVideoAdIfAvailable(activity, "https://content.example/video", container, videoView, null, audioManager, configuration, listener);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return videoView;
    }

    /** Loads and shows the video placement's ad in a VideoView, which then plays it. */
    private static VideoView playVideoAd(VideoEvents listener) throws Exception {
        // Shows the ad right away and waits until it reports playing.
        VideoView videoView = videoAd("video_test", listener, true);
        await(() -> listener.events.contains("played"));
        return videoView;
    }

    @Test
    public void videoAd_playsAndCompletes() throws Exception {
        VideoEvents listener = new VideoEvents();
        VideoView videoView = playVideoAd(listener);
        // The ad's media file, not the content, was set on the VideoView.
        assertEquals("https://ads.standin.example/video/video_u/preroll.mp4", shadowOf(videoView).getVideoURIString());
        // Fires the completion listener the SDK set on the VideoView, as the end of playback
        // would.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The full sequence: content is paused for the ad, then resumed once all ads have
        // completed.
        assertEquals(java.util.Arrays.asList("loaded", "content pause", "played", "content resume", "all completed"), listener.events);
    }

    @Test
    public void videoAdPlaybackError_isReportedAsAnAdError() throws Exception {
        VideoEvents listener = new VideoEvents();
        VideoView videoView = playVideoAd(listener);
        // A player error during the ad becomes an AdError with code 3, and the content still
        // resumes.
        shadowOf(videoView).getOnErrorListener().onError(null, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(3, listener.error.getErrorCode());
        assertEquals("content resume", listener.events.get(listener.events.size() - 1));
    }

    @Test
    public void failedVideoLoad_leavesNothingToShowForItsPlacement() throws Exception {
        // Leaves a loaded video ad for video_test, unshown.
        videoAd("video_test", new VideoEvents(), false);
        VideoEvents listener = new VideoEvents();
        videoAd("video_nounit_test", listener, true);
        // Code 2 for video_nounit_test, with no event, so video_test's loaded ad was not shown for
        // this placement.
        assertEquals(2, listener.error.getErrorCode());
        assertTrue(listener.events.isEmpty());
    }
}
