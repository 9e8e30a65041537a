/*
 * Robolectric tests of the SDK's remote logging. The server started by StandInAds.start() receives
 * the events, and BelbelixAdServer.get().logEvents() returns them as JSON objects with message,
 * level and meta fields. The first test loads a native ad whose response lowers the server level.
 * It binds a layout with no AdChoices and checks the warning's level and device meta. It also
 * checks that no DEBUG event was sent. The second test configures Logger directly and checks that
 * an event left after a batch still reaches the server.
 */
package com.belbelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbelix.sdk.logger.Level;
import com.belbelix.sdk.logger.Logger;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BelbelixAdServer;

@RunWith(RobolectricTestRunner.class)
public class ServerLoggingTest {

    /**
     * Returns the first received event whose message matches exactly, or null, so an await
     * condition can poll until the event shows up.
     */
    private static JsonObject find(String message) {
        for (JsonObject event : BelbelixAdServer.get().logEvents()) {
            if (event.get("message").getAsString().equals(message)) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void postsEventsAtOrAboveTheServerLevelInBatchesWithTheDeviceMeta() throws Exception {
        // The returned server is not kept here; events are read through BelbelixAdServer.get()
        // instead.
        StandInAds.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<List<NativeAssets>> loaded = new AtomicReference<>();
        NativeAssetsAd ad = Belbelix.build(activity, new NativeAssetsAd.Configuration.Builder()
                .setApiKey("test-key").setAdUnitId("server-log").setCallback(new NativeAssetsAdCallback() {
                    @Override
                    public void onAdLoaded(NativeAssetsAd controller, List<NativeAssets> newAds) {
                        loaded.set(newAds);
                    }
                }));
        // the response's configuration lowers the server level from ERROR to WARN
        ad.loadAd();
        StandInAds.await(() -> loaded.get() != null);

        // a layout without AdChoices is a warning; binding also logs debug events
        LinearLayout container = new LinearLayout(activity);
        TextView title = new TextView(activity);
        container.addView(title);
        // Only a title is set, so the layout has no AdChoices view, which causes the warning
        // looked up below.
        ad.bindView(new AdLayout.BuilderWithView(container).setTitle(title).build(), loaded.get().get(0));

        StandInAds.await(() -> find("Ad layout must contains an AdChoices") != null);
        // The await only yields true or false, so the event is looked up again to read its fields.
        JsonObject event = find("Ad layout must contains an AdChoices");
        assertEquals("WARN", event.get("level").getAsString());
        JsonObject meta = event.getAsJsonObject("meta");
        assertEquals("server-log", meta.get("adUnitId").getAsString());
        assertEquals(Belbelix.getSDKVersion(), meta.get("sdk").getAsString());
        // meta ties the event to the ad unit, the SDK version and the bound ad's id; uuid is only
        // checked to be non-empty.
        assertEquals(loaded.get().get(0).getId(), meta.get("adId").getAsString());
        assertFalse(meta.get("uuid").getAsString().isEmpty());
        // Checked after the WARN event has arrived; the debug events logged while binding must
        // have been dropped below the server level.
        for (JsonObject logged : BelbelixAdServer.get().logEvents()) {
            assertFalse(logged.get("level").getAsString().equals("DEBUG"));
        }
    }

    @Test
    public void sendsTheEventsLeftAfterAFullBatchWithoutWaitingForANewEvent() throws Exception {
        StandInAds.start();
        // The logger URL comes from the belbelix.loggerUrl system property.
        Logger.setupServer(System.getProperty("belbelix.loggerUrl"), Level.WARN, 100, 2, null);
        Logger.warn("left 1");
        Logger.warn("left 2");
        Logger.warn("left 3");
        // No event follows the third warning, so it has to be sent without a newer event
        // triggering the send.
        StandInAds.await(() -> find("left 3") != null);
    }
}
