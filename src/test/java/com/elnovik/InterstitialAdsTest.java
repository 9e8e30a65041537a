/*
 * Tests that interstitials load, show and log analytics through ApplovinInterstitialAdManager and
 * the HAD library, against the StandInServer. The class hosts are saved and pointed at the server
 * once, through NativeAdAdaptersTest.startServer, and put back after the last test. Each test then
 * starts a server and picks the network with useNetwork before creating a manager. Results are
 * checked through the logged Firebase and Airbridge events, the activities started on the shadowed
 * application, and the requests the server records.
 */
package com.elnovik;

import static com.elnovik.DetailedSoapboxActivityTest.settle;
import static com.elnovik.NativeAdAdaptersTest.logged;
import static com.elnovik.NativeAdAdaptersTest.useNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import co.ab180.airbridge.Airbridge;

import com.dorvador.sdk.mediation.SandboxProperties;
import com.dorvador.sdk.mediation.dorvador.DorvaDorInterstitialActivity;
import com.elnovik.utilities.ApplovinInterstitialAdManager;
import com.elnovik.utilities.SharedPreference;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selvanex.lib.sdk.interstitialads.Ad;
import com.selvanex.lib.sdk.interstitialads.HADInterstitialAd;
import com.selvanex.lib.sdk.interstitialads.InterstitialAdListener;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import standin.StandInServer;

/**
 * Interstitials: the app's ApplovinInterstitialAdManager shows one from the network Remote Config
 * names as soon as it loads, with DorvaDor started by the app's start (so in a sandbox of their own);
 * the HAD library loads one from its ad server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.elnovik.interstitialads")
public class InterstitialAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * System properties as they were before startServer changed them; static because the JUnit
     * class hooks that save and restore them are static.
     */
    private static Properties hosts;
    private StandInServer server;

    @BeforeClass
    public static void saveHosts() {
        // Runs before any test, so DorvaDor reads the server's hosts when the app starts.
        hosts = NativeAdAdaptersTest.startServer();
    }

    @AfterClass
    public static void restoreHosts() {
        SandboxProperties.restore(hosts);
    }

    @Before
    public void setUp() {
        // Each test gets a server whose recorded requests and base URL the assertions below use.
        server = StandInServer.start();
    }

    /**
     * Counts logged events of this name whose user_action parameter matches; counts, not just
     * presence, so tests can prove an ad is shown once per user action.
     */
    private static long loggedForAction(String event, String action) {
        return FirebaseAnalytics.loggedEvents().stream().filter(e -> e.name.equals(event) && action.equals(e.params.getString("user_action"))).count();
    }

    /**
     * Fixed to the open_article action, which is the only one the DorvaDor test uses.
     */
    private static boolean loggedForAction(String event) {
        return loggedForAction(event, "open_article") > 0;
    }

    @Test
    public void dorvadorInterstitialShowsOnLoad() throws Exception {
        useNetwork(server, "dorvador");
        // The manager loads and shows in one call, so the only thing to wait for is the started
        // DorvaDor activity, allowed up to 15 seconds.
        new ApplovinInterstitialAdManager(app).createAndShowAd("open_article", app);
        settle(() -> shadowOf(app).peekNextStartedActivity() != null, 15000);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(DorvaDorInterstitialActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(logged("ad_load", "dorvador_interstitial_test") && loggedForAction("ad_load"));
        // One user action loads and shows one ad.
        settle(() -> shadowOf(app).peekNextStartedActivity() != null, 1000);
        // After the extra second of settling, no second activity has been queued.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void appLovinInterstitialShowsOnLoadOncePerUserAction() throws Exception {
        useNetwork(server, "applovin");
        ApplovinInterstitialAdManager manager = new ApplovinInterstitialAdManager(app);
        manager.createAndShowAd("open_article", app);
        settle(() -> loggedForAction("ad_display"));
        assertTrue(logged("ad_request", "elnovik-interstitial-max") && logged("ad_show", "elnovik-interstitial-max"));
        assertTrue(logged("ad_display", "elnovik-interstitial-max") && logged("ad_impression", "elnovik-interstitial-max"));
        assertTrue(Airbridge.trackedEvents().stream().anyMatch(e -> e.getKey().equals("airbridge.adImpression")
                && "elnovik-interstitial-max".equals(e.getValue().get("label"))));

        // The same manager is reused; share_article must produce its own display rather than
        // replaying the first.
        manager.createAndShowAd("share_article", app);
        settle(() -> loggedForAction("ad_display", "share_article") > 0);
        // Exactly one display per action: for example a replay of the first ad would make the
        // open_article count 2.
        assertEquals(1, loggedForAction("ad_display", "open_article"));
        assertEquals(1, loggedForAction("ad_display", "share_article"));
    }

    @Test
    public void noInterstitialWhenAdsAreRemoved() throws Exception {
        // Set before the manager is created, so the removed-ads flag is in place for both loads
        // below.
        SharedPreference.write("ads_removed", true);
        useNetwork(server, "applovin");
        new ApplovinInterstitialAdManager(app).createAndShowAd("open_gallery", app);
        settle(() -> loggedForAction("ad_load", "open_gallery") > 0);
        assertTrue(logged("ad_load", "elnovik-interstitial-max"));
        // The ad still loads (ad_load is logged for open_gallery) but neither ad_show nor
        // ad_display is, so the sum must be 0.
        assertEquals(0, loggedForAction("ad_show", "open_gallery") + loggedForAction("ad_display", "open_gallery"));

        // Switching networks mid-test repeats the check for DorvaDor, whose show path starts an
        // activity instead of logging ad_display.
        useNetwork(server, "dorvador");
        new ApplovinInterstitialAdManager(app).createAndShowAd("open_video", app);
        settle(() -> loggedForAction("ad_load", "open_video") > 0, 15000);
        assertEquals(1, loggedForAction("ad_load", "open_video"));
        // No DorvaDor interstitial activity was started even though the load was logged exactly
        // once.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Loads the placement's interstitial; the loaded ad, or the error message, is the list's one element. */
    private List<Object> loadHad(String placement) {
        // Filled by the listener callbacks, which is why the wait below only ends once it is
        // non-empty; callers read only the first element.
        List<Object> result = new ArrayList<>();
        HADInterstitialAd interstitial = new HADInterstitialAd(app, placement);
        interstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                result.add(ad);
            }

            @Override
            public void onError(Ad ad, String message) {
                result.add(message);
            }

            @Override
            public void onInterstitialDisplayed() {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onAdClicked() {
            }
        });
        interstitial.loadAd();
        // Waits via settle until either callback has run; a load that never answers leaves the
        // list empty and get(0) in the caller throws.
        settle(() -> !result.isEmpty());
        return result;
    }

    @Test
    public void hadInterstitialLoadsFromTheAdServer() {
        Ad ad = (Ad) loadHad("elnovik-interstitial").get(0);
        assertEquals("Mountain Railway", ad.getTitle());
        assertEquals("Get tickets", ad.getCta());
        assertEquals(server.baseUrl() + "/belbelix/images/320x480/2e7d32.png", ad.getImage_url());
        assertEquals(server.baseUrl() + "/had/track/impression/railway", ad.getTrackers().get(0).getUrl());
        // The placement is part of the request path and a query string follows, so the prefix ends
        // in a question mark.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("GET /had/v2/ads/elnovik-interstitial?")));
    }

    @Test
    public void aHadPlacementWithoutAdsFails() {
        // A placement the server has no ads for reaches onError, so the element is the error
        // message rather than an Ad.
        assertEquals("Result status is not success: no_fill", loadHad("elnovik-none").get(0));
    }
}
