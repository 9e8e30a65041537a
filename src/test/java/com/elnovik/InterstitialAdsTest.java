package com.elnovik;

import static com.elnovik.DetailedSoapboxActivityTest.settle;
import static com.elnovik.NativeAdAdaptersTest.logged;
import static com.elnovik.NativeAdAdaptersTest.useNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import co.ab180.airbridge.Airbridge;

import com.dorvador.sdk.mediation.dorvador.DorvaDorInterstitialActivity;
import com.elnovik.utilities.ApplovinInterstitialAdManager;
import com.elnovik.utilities.SharedPreference;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selvanex.lib.sdk.interstitialads.Ad;
import com.selvanex.lib.sdk.interstitialads.HADInterstitialAd;
import com.selvanex.lib.sdk.interstitialads.InterstitialAdListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * Interstitials: the app's ApplovinInterstitialAdManager shows one from the network Remote Config
 * names as soon as it loads; the HAD library loads one from its ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        System.clearProperty("firebase.remoteconfig");
    }

    private static boolean loggedForAction(String event) {
        return FirebaseAnalytics.loggedEvents().stream().anyMatch(e -> e.name.equals(event) && "open_article".equals(e.params.getString("user_action")));
    }

    @Test
    public void dorvadorInterstitialShowsOnLoad() throws Exception {
        useNetwork(server, "dorvador");
        new ApplovinInterstitialAdManager(app).createAndShowAd("open_article", app);
        settle(() -> shadowOf(app).peekNextStartedActivity() != null, 15000);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(DorvaDorInterstitialActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(logged("ad_load", "dorvador_interstitial_test") && loggedForAction("ad_load"));
    }

    @Test
    public void appLovinInterstitialShowsOnLoad() throws Exception {
        useNetwork(server, "applovin");
        new ApplovinInterstitialAdManager(app).createAndShowAd("open_article", app);
        settle(() -> loggedForAction("ad_display"));
        assertTrue(logged("ad_request", "elnovik-interstitial-max") && logged("ad_show", "elnovik-interstitial-max"));
        assertTrue(logged("ad_display", "elnovik-interstitial-max") && logged("ad_impression", "elnovik-interstitial-max"));
        assertTrue(Airbridge.trackedEvents().stream().anyMatch(e -> e.getKey().equals("airbridge.adImpression")
                && "elnovik-interstitial-max".equals(e.getValue().get("label"))));
    }

    @Test
    public void noAppLovinInterstitialWhenAdsAreRemoved() throws Exception {
        SharedPreference.write("ads_removed", true);
        useNetwork(server, "applovin");
        new ApplovinInterstitialAdManager(app).createAndShowAd("open_article", app);
        settle(() -> loggedForAction("ad_load"));
        assertTrue(logged("ad_load", "elnovik-interstitial-max"));
        assertFalse(loggedForAction("ad_show") || loggedForAction("ad_display"));
    }

    /** Loads the placement's interstitial; the loaded ad, or the error message, is the list's one element. */
    private List<Object> loadHad(String placement) {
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
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("GET /had/v2/ads/elnovik-interstitial?")));
    }

    @Test
    public void aHadPlacementWithoutAdsFails() {
        assertEquals("Result status is not success: no_fill", loadHad("elnovik-none").get(0));
    }
}
