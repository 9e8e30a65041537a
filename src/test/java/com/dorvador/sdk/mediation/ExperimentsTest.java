/*
 * Checks the experiments the SDK persists across app starts within one sandbox. startSdk imitates
 * a restart: it clears the DorvaDor singleton's manager field by reflection and empties the cache,
 * while the SQLite database and the shared preferences stay. The test loads and shows ads to
 * record the stored flow choice and the per-unit view counts, reads them back with plain SQL, and
 * counts the getAd requests StandInServer logged to see whether a start preloads anything. Views
 * must be counted before the cool-down is moved into the past and the SDK is restarted.
 */
package com.dorvador.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import standin.StandInServer;

/**
 * The experiments of stubs/data/dorvador/experiments_remote_config.json: sequential_test's
 * adRequestFlowExp (value 1.0: sequential) and preloadAdOnInitExperiment (the most viewed ad unit,
 * with an hour's cool-down). Its own sandbox, so its own SDK singleton with that config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dorvador.sdk.mediation.experimentstests")
public class ExperimentsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A start of the app: a new SDK, with the cache of the last process gone and its Room and preferences kept. */
    private void startSdk() throws Exception {
        // A null manager makes the next initializeSdk build a new one, as a fresh process would.
        Field manager = DorvaDor.class.getDeclaredField("dorvaDorMediationManager");
        manager.setAccessible(true);
        manager.set(null, null);
        for (String placement : new String[] {"sequential_test", "dorvador_native_test"}) {
            // Takes entries out until none is left, since each get hands an ad out once; only the
            // two placements used here are drained.
            while (AdsCache.INSTANCE.getOrNull(placement, "") != null) { }
        }
        List<AdapterStatus> statuses = new ArrayList<>();
        DorvaDor.INSTANCE.initializeSdk(app, statuses::addAll);
        PartnerJobs.await(() -> !statuses.isEmpty());
    }

    /** Loads an ad of the placement and shows it, which counts a view of its ad unit. */
    private void loadAndShow(String placement) throws Exception {
        // Waits for both the ad and the backfill it triggers, so later request counts already
        // include that backfill.
        PartnerJobs.Result result = new PartnerJobs.Result();
        DorvaDorAdLoader.Companion.builder().withAdsListener(result).withAdsEventsListener(result.adEvents).build()
                .loadAd(AdRequestConfiguration.Companion.builder(app, placement).build());
        PartnerJobs.await(() -> result.ad != null && AdsCache.INSTANCE.exists(placement));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediationNativeAdView adView = new MediationNativeAdView(activity);
        adView.setNativeAd((MediationNativeAd) result.ad);
        activity.setContentView(adView);
        // The impression is what counts a view of the ad unit.
        PartnerJobs.await(() -> result.events.contains("impression"));
    }

    /**
     * Reads the SDK's database file directly and read-only. Returns the first column of the first
     * row, or null when the query finds no row.
     */
    private String query(String sql, String... arguments) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("adsSter_db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, arguments)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /**
     * Needs an & on both sides of the parameter, which also keeps a unit from matching a longer id
     * that starts with it.
     */
    private static long adRequests(String unit) {
        return StandInServer.start().requests.stream()
                .filter(r -> r.startsWith("GET /dorvador/getAd") && r.contains("&adunit_id=" + unit + "&")).count();
    }

    @Test
    public void keepsTheFlowChoiceAndPreloadsTheMostViewedAdUnitAfterTheCoolDown() throws Exception {
        Properties properties = SandboxProperties.save();
        StandInServer server = StandInServer.start();
        // Set before startSdk, which reads it, and restored right after.
        System.setProperty("firebase.remoteconfig", server.baseUrl() + "/files/dorvador/experiments_remote_config.json");
        startSdk();
        SandboxProperties.restore(properties);

        loadAndShow("sequential_test");
        String choice = "SELECT value || ' ' || experiment_end_timestamp FROM experiment WHERE placement = ? AND experiment_id = ?";
        String flow = query(choice, "sequential_test", "adRequestFlowExp");
        // The stored value starts with S, for sequential, followed by the end timestamp.
        assertTrue(flow, flow.startsWith("S "));
        long end = Long.parseLong(flow.substring(2));
        // The choice is kept for an hour: the end lies 3,600,000 ms after now, give or take a
        // minute.
        assertTrue(Math.abs(end - System.currentTimeMillis() - 3_600_000) < 60_000);
        loadAndShow("sequential_test");
        loadAndShow("dorvador_native_test");
        String views = "SELECT group_concat(adunit_id || ' ' || view_count) FROM (SELECT * FROM adunit_vc ORDER BY adunit_id)";
        // seq_b_u was viewed twice and native_u1 once, listed in id order. The query is awaited
        // because the counts are written in the background.
        PartnerJobs.await(() -> "native_u1 1.0,seq_b_u 2.0".equals(query(views)));
        // The sequential flow stops at the first unit that fills.
        assertEquals(0, adRequests("seq_c_u"));

        // A start within the cool-down preloads nothing.
        long seqRequests = adRequests("seq_b_u");
        long nativeRequests = adRequests("native_u1");
        startSdk();
        // No event marks that nothing happened, so the looper is pumped for at least 300 ms to
        // give a preload time to start.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(seqRequests, adRequests("seq_b_u"));

        // Once the cool-down is over (its stored end put in the past, as an hour passing would), the
        // next start preloads the most viewed ad unit (limit 1) into the cache; the flow choice is kept.
        app.getSharedPreferences("dorvador_sdk_preferences", 0).edit()
                .putLong("perloadAdExperimentCoolDownPeriod", System.currentTimeMillis() - 1).commit();
        startSdk();
        PartnerJobs.await(() -> AdsCache.INSTANCE.exists("sequential_test"));
        // Only seq_b_u, which has the most views (2 against 1), is preloaded, with one request
        // more.
        assertEquals(seqRequests + 1, adRequests("seq_b_u"));
        assertEquals(nativeRequests, adRequests("native_u1"));
        // The restart kept the stored flow choice unchanged.
        assertEquals(flow, query(choice, "sequential_test", "adRequestFlowExp"));
        // The preload filtered a copy of the placement: the next load's backfill asks its other units again.
        long emptyRequests = adRequests("seq_empty_u");
        loadAndShow("sequential_test");
        assertEquals(emptyRequests + 1, adRequests("seq_empty_u"));
    }
}
