/*
 * Exercises the DorvaDor SDK's stored analytics path. The test points the SDK at a remote config
 * and an upload endpoint on a StandInServer, starts WorkManager and the SDK, and loads ads to
 * produce events. It then checks the Room table and the batches the server received. While down is
 * set, the endpoint answers 503, which shows that a failed upload keeps the events and leaves the
 * worker enqueued. Once down is cleared and a worker run is forced, the same events upload.
 */
package com.dorvador.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/**
 * Analytics without uploadImmediately (stubs/data/dorvador/analytics_remote_config.json): only
 * native AD_REQUEST_ADAPTER events pass its logging block; they are kept in Room and uploaded in
 * batches of two. Its own sandbox, so its own SDK singleton with that config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dorvador.sdk.mediation.analyticsupload")
public class AnalyticsUploadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Starts true, so every upload fails until the test clears it.
     */
    private final AtomicBoolean down = new AtomicBoolean(true);
    private final AtomicInteger attempts = new AtomicInteger();
    /**
     * A copy-on-write list, because the server's handler adds to it while the test thread reads.
     */
    private final List<JSONArray> batches = new CopyOnWriteArrayList<>();

    /**
     * Opens the SDK's database file read-only on each call to count its rows directly. The handle
     * is closed in finally even if the query throws.
     */
    private long storedEvents() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("analytics_db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM analytics_events", null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            db.close();
        }
    }

    private WorkInfo worker() throws Exception {
        // The worker is enqueued as unique work under this name. get(0) throws if nothing was
        // enqueued.
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork("event_logger_worker").get().get(0);
    }

    private WorkInfo.State workerState() throws Exception {
        return worker().getState();
    }

    private void load(String placement) throws Exception {
        PartnerJobs.Result result = new PartnerJobs.Result();
        DorvaDorAdLoader.Companion.builder().withAdsListener(result).build()
                .loadAd(AdRequestConfiguration.Companion.builder(app, placement).build());
        // Waits for both the delivered ad and the cached backfill, so each load has logged its
        // events before the next one starts.
        PartnerJobs.await(() -> result.ad != null && AdsCache.INSTANCE.exists(placement));
    }

    @Test
    public void keepsFilteredEventsInRoomAndTheWorkerUploadsThemInBatches() throws Exception {
        Properties properties = SandboxProperties.save();
        StandInServer server = StandInServer.start();
        // The analytics endpoint of this test, which fails its uploads while it is down.
        server.handle("/analytics-upload/events", exchange -> {
            attempts.incrementAndGet();
            if (down.get()) {
                StandInServer.send(exchange, 503, "text/plain", "down");
                return;
            }
            try {
                batches.add(new JSONArray(StandInServer.body(exchange)));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            StandInServer.send(exchange, 200, "application/json", "{}");
        });
        // These properties point the SDK at this test's endpoints. They must be set before
        // initializeSdk and are put back once the SDK has started.
        System.setProperty("firebase.remoteconfig", server.baseUrl() + "/files/dorvador/analytics_remote_config.json");
        System.setProperty("dorvador.analytics.url", server.baseUrl() + "/analytics-upload/");
        // What the manifest's startup provider does on a device.
        WorkManager.initialize(app, new androidx.work.Configuration.Builder().build());
        List<AdapterStatus> statuses = new ArrayList<>();
        DorvaDor.INSTANCE.initializeSdk(app, statuses::addAll);
        PartnerJobs.await(() -> !statuses.isEmpty());
        SandboxProperties.restore(properties);

        // Each native load and backfill requests an ad from the adapter (the second load is served
        // from the cache); the banner's requests are left out by the logging block, as are all
        // other event types. Every event stored from the second on makes a full batch to upload.
        load("dorvador_native_test");
        load("dorvador_native_test");
        load("dorvador_banner_300x250");
        // Two attempts with three stored events: the second and third events each tried a full
        // batch, and both uploads failed.
        PartnerJobs.await(() -> attempts.get() == 2 && storedEvents() == 3);
        // The pause gives an immediate retry time to happen before the attempt count is checked
        // again.
        Thread.sleep(300);
        assertEquals("a failed upload keeps the events and is not retried at once", 2, attempts.get());
        assertEquals(3, storedEvents());
        assertEquals(WorkInfo.State.ENQUEUED, workerState());

        down.set(false);
        // The worker's first run, its initial delay passed: WorkManager's test driver (work-testing,
        // which no registry here serves) starts it the same way.
        WorkManagerImpl.getInstance(app).startWork(worker().getId().toString());
        PartnerJobs.await(() -> storedEvents() == 0);
        // The three stored events go up as a batch of two, then a batch of one, leaving the table
        // empty.
        assertEquals(2, batches.size());
        assertEquals(2, batches.get(0).length());
        assertEquals(1, batches.get(1).length());
        for (JSONArray batch : batches) {
            for (int i = 0; i < batch.length(); i++) {
                assertEquals("AD_REQUEST_ADAPTER", batch.getJSONObject(i).getString("event_type"));
                assertEquals("NATIVE", batch.getJSONObject(i).getString("ad_type"));
            }
        }
        assertTrue(statuses.get(0).getStatus());
    }
}
