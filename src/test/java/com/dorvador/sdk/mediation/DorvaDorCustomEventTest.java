/*
 * Runs Google Mobile Ads loads for banner, native and interstitial formats whose mediation data
 * routes them to DorvaDor's custom event, and checks that DorvaDor's ad is shown and that
 * impressions and clicks reach the app's listeners. The SDK is set up once per class. The first
 * @Before starts a StandInServer and sets the remote config and analytics URLs, and the first
 * await() puts back the saved system properties. Each test also points gma.mediation at the
 * mediation file and restores the old value afterwards.
 */
package com.dorvador.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvador.sdk.R;
import com.dorvador.sdk.mediation.customevent.DorvaDorMediationCustomEvent;
import com.dorvador.sdk.mediation.dorvador.DorvaDorInterstitialActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Google Mobile Ads requests mediated to DorvaDor: the Google Mobile Ads stand-in creates the
 * custom event (customevent/DorvaDorMediationCustomEvent) named in stubs/data/gma/dorvador_mediation.json,
 * whose server parameter names the DorvaDor placement and price range. The custom event initialises
 * the SDK, so these tests have a sandbox of their own, with the remote config of stubs/data/dorvador.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dorvador.sdk.mediation.customeventjobs")
public class DorvaDorCustomEventTest {

    /** The system properties to put back once the SDK has read its own; null after. */
    private static Properties properties;
    /**
     * Static, so the server and SDK properties are set only before the class's first test. Later
     * tests reuse the SDK that is already running.
     */
    private static boolean started;
    private String mediation;

    /** What the app's Google Mobile Ads listeners heard. */
    static final class Events extends AdListener {
        final List<String> events = new ArrayList<>();
        /**
         * Only the latest failure is kept. The load helpers wait until either an event or this
         * error arrives.
         */
        LoadAdError error;

        @Override public void onAdLoaded() { events.add("loaded"); }
        @Override public void onAdImpression() { events.add("impression"); }
        @Override public void onAdClicked() { events.add("click"); }
        @Override public void onAdFailedToLoad(LoadAdError error) { this.error = error; }
    }

    @Before
    public void pointAtTheMediationData() {
        mediation = System.getProperty("gma.mediation");
        System.setProperty("gma.mediation", "stubs/data/gma/dorvador_mediation.json");
        if (!started) {
            properties = SandboxProperties.save();
            StandInServer server = StandInServer.start();
            System.setProperty("firebase.remoteconfig", server.baseUrl() + "/files/dorvador/remote_config.json");
            System.setProperty("dorvador.analytics.url", server.baseUrl() + "/dorvador/analytics/");
            started = true;
        }
    }

    @After
    public void putBackTheMediationData() {
        if (mediation == null) {
            System.clearProperty("gma.mediation");
        } else {
            System.setProperty("gma.mediation", mediation);
        }
    }

    /**
     * Waits through DorvaDorJobsTest.await. Only on the first call does it then put back the
     * system properties saved in pointAtTheMediationData, because by then a load has run and the
     * SDK has started with them.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        DorvaDorJobsTest.await(condition);
        if (properties != null) {
            SandboxProperties.restore(properties);
            properties = null;
        }
    }

    private static Events loadBanner(Activity activity, AdView adView, String adUnitId) throws Exception {
        // Returns once the banner has either loaded or failed, so callers check events or error.
        Events events = new Events();
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(events);
        adView.loadAd(new AdRequest.Builder().build());
        await(() -> !events.events.isEmpty() || events.error != null);
        return events;
    }

    // A navigation in the ad's page, started by the user's tap or by the page itself.
    private static void click(WebView webView, boolean tapped) {
        // A dynamic proxy implements WebResourceRequest. hasGesture returns the tapped flag and
        // every other method returns null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("hasGesture") ? tapped : null);
        // Calls the WebViewClient the SDK installed directly, as a navigation in the page would.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
    }

    @Test
    public void banner_showsDorvaDorsAdAndReportsImpressionAndClickToItsOwnView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Events first = loadBanner(activity, new AdView(activity), "dorvador/banner");
        // The first load's backfill caches the next ad, which the second view gets.
        await(() -> AdsCache.INSTANCE.exists("dorvador_banner_300x250"));
        AdView adView = new AdView(activity);
        Events events = loadBanner(activity, adView, "dorvador/banner");
        activity.setContentView(adView);
        shadowOf(Looper.getMainLooper()).idle();
        // The custom event's view is the AdView's first child, and the WebView is that view's
        // first child.
        WebView webView = (WebView) ((ViewGroup) adView.getChildAt(0)).getChildAt(0);
        // The ad's HTML was loaded as base64 data, so it is decoded before the text check.
        String html = new String(android.util.Base64.decode(shadowOf(webView).getLastLoadData().data, android.util.Base64.DEFAULT));
        assertTrue(html.contains("banner_u1 ad"));
        click(webView, true);
        // The second view hears loaded, then impression on being shown, then the tapped click. The
        // first view was never shown, so it heard only loaded.
        assertEquals(Arrays.asList("loaded", "impression", "click"), events.events);
        assertEquals(Arrays.asList("loaded"), first.events);
    }

    @Test
    public void cachedAdOutsideThePriceRange_isNotServed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("loaded", loadBanner(activity, new AdView(activity), "dorvador/range").events.get(0));
        // The load's backfill caches the placement's next ad, at 2.10: outside 5.00-9.00.
        await(() -> AdsCache.INSTANCE.exists("customevent_range_test"));
        // range_high asks for a higher price range than the cached 2.10 ad, so the load fails with
        // code 3 instead of serving it.
        assertEquals(3, loadBanner(activity, new AdView(activity), "dorvador/range_high").error.getCode());
    }

    @Test
    public void native_hasDorvaDorsAssetsAndReportsImpressionAndClick() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Events events = new Events();
        NativeAd[] loaded = new NativeAd[1];
        // The one-element array lets the lambda hand the ad back to the test.
        new AdLoader.Builder(activity, "dorvador/native").forNativeAd(ad -> loaded[0] = ad).withAdListener(events).build()
                .loadAd(new AdRequest.Builder().build());
        await(() -> loaded[0] != null || events.error != null);
        assertNotNull("no ad: " + events.error, loaded[0]);
        assertTrue(loaded[0].getHeadline().startsWith("native_u1 ad"));
        assertEquals("Open", loaded[0].getCallToAction());
        // A non-null drawable shows the icon image is ready when the ad is delivered.
        assertNotNull(loaded[0].getIcon().getDrawable());

        NativeAdView adView = new NativeAdView(activity);
        TextView headline = new TextView(activity);
        adView.addView(headline);
        adView.setHeadlineView(headline);
        activity.setContentView(adView);
        // Setting the ad on the attached view reports the impression, and tapping the registered
        // headline reports the click. The listener hears no loaded event here.
        adView.setNativeAd(loaded[0]);
        headline.performClick();
        assertEquals(Arrays.asList("impression", "click"), events.events);
    }

    @Test
    public void initialize_reportsBackOnceDorvaDorHasStarted() throws Exception {
        List<AdapterStatus> statuses = new ArrayList<>();
        // The SDK is started directly first, so the custom event's initialize finds it running and
        // reports success before it returns.
        DorvaDor.INSTANCE.initializeSdk(RuntimeEnvironment.getApplication(), statuses::addAll);
        await(() -> !statuses.isEmpty());
        List<String> reports = new ArrayList<>();
        new DorvaDorMediationCustomEvent().initialize(RuntimeEnvironment.getApplication(), new InitializationCompleteCallback() {
            @Override public void onInitializationSucceeded() { reports.add("succeeded"); }
            @Override public void onInitializationFailed(String error) { reports.add(error); }
        }, new ArrayList<>());
        assertEquals(Arrays.asList("succeeded"), reports);
    }

    @Test
    public void interstitial_showsDorvaDorsActivityAndReportsImpressionAndClick() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAd[] loaded = new InterstitialAd[1];
        Events events = new Events();
        InterstitialAd.load(activity, "dorvador/interstitial", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override public void onAdLoaded(InterstitialAd ad) { loaded[0] = ad; }
            @Override public void onAdFailedToLoad(LoadAdError error) { events.error = error; }
        });
        await(() -> loaded[0] != null || events.error != null);
        assertNotNull("no ad: " + events.error, loaded[0]);
        loaded[0].setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override public void onAdImpression() { events.onAdImpression(); }
            @Override public void onAdClicked() { events.onAdClicked(); }
        });
        loaded[0].show(activity);
        // show() starts DorvaDorInterstitialActivity through the application, so the intent is
        // read from the application's shadow rather than the activity's.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DorvaDorInterstitialActivity.class.getName(), started.getComponent().getClassName());
        // Building the activity from that intent shows the ad the intent refers to.
        DorvaDorInterstitialActivity shown = Robolectric.buildActivity(DorvaDorInterstitialActivity.class, started).setup().get();
        ViewGroup adLayout = shown.findViewById(R.id.adLayout);
        WebView webView = (WebView) ((ViewGroup) adLayout.getChildAt(0)).getChildAt(0);
        // A navigation without a gesture must not count as a click. Only the tapped one adds click
        // after the impression.
        click(webView, false);
        click(webView, true);
        assertEquals(Arrays.asList("impression", "click"), events.events);
    }

    @Test
    public void placementNotInTheAdConfig_failsTheLoadWithDorvaDorsCode2() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The unknown placement is missing from DorvaDor's ad config, and the load fails with that
        // SDK's code 2 passed through to Google Mobile Ads.
        assertEquals(2, loadBanner(activity, new AdView(activity), "dorvador/unknown").error.getCode());
    }
}
