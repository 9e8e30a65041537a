package com.dorvador.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.DorvaDorAdServer;
import standin.StandInServer;

/**
 * With enableBackfillAdRequestOnAdImpression (stubs/data/dorvador/impression_backfill_remote_config.json)
 * the cache is refilled after the ad's impression, not after its load. Its own sandbox, so its own
 * SDK singleton with that config; its analytics go through Room in batches of two.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dorvador.sdk.mediation.impressionbackfill")
public class ImpressionBackfillTest {

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(5);
        }
    }

    private static long getAdRequests() {
        return StandInServer.start().requests.stream().filter(r -> r.startsWith("GET /dorvador/getAd")).count();
    }

    @Test
    public void backfillFollowsTheImpression() throws Exception {
        StandInServer server = StandInServer.start();
        System.setProperty("firebase.remoteconfig", server.baseUrl() + "/files/dorvador/impression_backfill_remote_config.json");
        System.setProperty("dorvador.analytics.url", server.baseUrl() + "/dorvador/analytics/");
        // What the manifest's startup provider does on a device.
        androidx.work.WorkManager.initialize(RuntimeEnvironment.getApplication(), new androidx.work.Configuration.Builder().build());
        List<AdapterStatus> statuses = new ArrayList<>();
        DorvaDor.INSTANCE.initializeSdk(RuntimeEnvironment.getApplication(), statuses::addAll);
        await(() -> !statuses.isEmpty());

        MediationNativeAd[] loaded = new MediationNativeAd[1];
        DorvaDorAdLoader.Companion.builder().withAdsListener(new MediationAdListener() {
            @Override public void onNativeAdLoaded(MediationNativeAd ad) { loaded[0] = ad; }
            @Override public void onFailure(AdError adError) { }
        }).withAdsEventsListener(new AdEventsListener() {
            @Override public void onAdImpression() { }
            @Override public void onAdClicked() { }
        }).build().loadAd(AdRequestConfiguration.Companion.builder(RuntimeEnvironment.getApplication(), "impression_backfill_test").build());
        await(() -> loaded[0] != null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(1, getAdRequests());
        assertFalse(AdsCache.INSTANCE.exists("impression_backfill_test"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediationNativeAdView adView = new MediationNativeAdView(activity);
        adView.setNativeAd(loaded[0]);
        activity.setContentView(adView);
        await(() -> AdsCache.INSTANCE.exists("impression_backfill_test"));
        assertEquals(2, getAdRequests());
        // The events went through Room and were uploaded once a batch of two was stored.
        await(() -> DorvaDorAdServer.events.size() >= 2);
    }
}
