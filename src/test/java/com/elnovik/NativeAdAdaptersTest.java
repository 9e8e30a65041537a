/*
 * Tests the native ad row of DetailedSoapboxActivity for each custom event, by writing a mediation
 * file that names the event classes and pointing gma.mediation at it before opening the activity.
 * startServer sets the DorvaDor analytics and Remote Config hosts once per class; useNetwork
 * rewrites Remote Config to pick the network that NativeMoPubAdapter uses. Each test opens the
 * activity, waits for the ad row to be bound, and checks texts, images, and the impression and
 * click tracking seen by the server, analytics or SDK beacon lists. The Recording subclasses wrap
 * the listener to collect failure codes in a shared static list cleared before each test.
 */
package com.elnovik;

import static com.elnovik.DetailedSoapboxActivityTest.settle;
import static com.elnovik.DetailedSoapboxActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.ab180.airbridge.Airbridge;

import com.dorvador.sdk.mediation.SandboxProperties;
import com.elnovik.utilities.AdNetworkConfig;
import com.elnovik.utilities.SharedPreference;
import com.elnovik.viewadapters.v2.ads.NativeAdItem;
import com.elnovik.viewadapters.v2.ads.NativeAdViewHolder;
import com.elnovik.viewadapters.v2.ads.NativeBelbelixAdsAdapter;
import com.elnovik.viewadapters.v2.ads.NativeHyperAdsAdapter;
import com.elnovik.viewadapters.v2.ads.NativeSharethroughAdsAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sharethrough.sdk.Sharethrough;

import org.json.JSONObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import standin.DorvaDorAdServer;
import standin.StandInServer;

/**
 * Each of the app's custom events fills the entry's ad row of the detail screen (post 1 of the seed
 * data), with the mediation data naming it for the entry's ad unit. The app's start starts DorvaDor,
 * which reads its ad config once: these tests have a sandbox of their own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp", instrumentedPackages = "com.elnovik.nativeads")
public class NativeAdAdaptersTest {
    /**
     * Prepended to entry class names that do not start with com., so tests can write the bare
     * adapter name.
     */
    private static final String ADS = "com.elnovik.viewadapters.v2.ads.";
    /**
     * Shared by all three Recording adapters, which is why it is static and cleared in setUp
     * rather than kept per instance.
     */
    private static final List<Integer> failures = new ArrayList<>();
    private static Properties hosts;

    /** Passes the custom event's answers on, keeping its failure codes. */
    private static CustomEventBannerListener recording(CustomEventBannerListener listener) {
        // Every callback is forwarded, so mediation still moves on to the next custom event after
        // a recorded failure.
        return new CustomEventBannerListener() {
            @Override
            public void onAdLoaded(View view) {
                listener.onAdLoaded(view);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                failures.add(errorCode);
                listener.onAdFailedToLoad(errorCode);
            }
        };
    }

    /**
     * Public static nested classes, so the mediation file can name them by binary name, such as
     * NativeAdAdaptersTest$RecordingHyper.
     */
    public static class RecordingHyper extends NativeHyperAdsAdapter {
        @Override
        public void requestBannerAd(Context context, CustomEventBannerListener listener, String parameter, AdSize size,
                                    MediationAdRequest request, Bundle extras) {
            // Only the listener changes; all other arguments go to the adapter as given.
            super.requestBannerAd(context, recording(listener), parameter, size, request, extras);
        }
    }

    public static class RecordingBelbelix extends NativeBelbelixAdsAdapter {
        @Override
        public void requestBannerAd(Context context, CustomEventBannerListener listener, String parameter, AdSize size,
                                    MediationAdRequest request, Bundle extras) {
            super.requestBannerAd(context, recording(listener), parameter, size, request, extras);
        }
    }

    public static class RecordingSharethrough extends NativeSharethroughAdsAdapter {
        @Override
        public void requestBannerAd(Context context, CustomEventBannerListener listener, String parameter, AdSize size,
                                    MediationAdRequest request, Bundle extras) {
            super.requestBannerAd(context, recording(listener), parameter, size, request, extras);
        }
    }
    private StandInServer server;
    private ActivityController<DetailedSoapboxActivity> controller;

    /**
     * Starts the sandbox's server and points DorvaDor at it before the app's start starts DorvaDor,
     * which reads its analytics host then and its ad config (Remote Config) once the main looper
     * runs; returns the hosts to put back.
     */
    static Properties startServer() {
        // The current properties are saved first so restoreHosts can put them back after the
        // class.
        Properties before = SandboxProperties.save();
        StandInServer server = StandInServer.start();
        // Must be set before anything starts the app, as DorvaDor reads the analytics host at the
        // app's start.
        System.setProperty("dorvador.analytics.url", server.baseUrl() + "/dorvador/analytics/");
        System.setProperty("firebase.remoteconfig", server.baseUrl() + "/files/dorvador/remote_config.json");
        return before;
    }

    @BeforeClass
    public static void saveHosts() {
        hosts = startServer();
    }

    @AfterClass
    public static void restoreHosts() {
        SandboxProperties.restore(hosts);
    }

    @Before
    public void setUp() {
        server = StandInServer.start();
        // Clearing here keeps one test's failure codes out of the next test's list.
        failures.clear();
    }

    @After
    public void tearDown() {
        // Null when a test failed before open built the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Cleared so no later test opens an activity with this test's mediation file.
        System.clearProperty("gma.mediation");
    }

    /** Remote Config names the network that NativeMoPubAdapter bridges to; DorvaDor reads its ad config from it too. */
    static void useNetwork(StandInServer server, String network) throws Exception {
        // Starts from the server's stored Remote Config data so only network_config differs.
        useNetwork(server.readData("dorvador/remote_config.json"), network);
    }

    private static void useNetwork(String remoteConfig, String network) throws Exception {
        // A temp file per call, so a test can switch networks more than once; deleted when the JVM
        // exits.
        File config = File.createTempFile("remote_config", ".json");
        config.deleteOnExit();
        // Adds or overwrites network_config, keeping every other key such as the DorvaDor ad
        // units.
        JSONObject values = new JSONObject(remoteConfig).put("network_config", network);
        Files.write(config.toPath(), values.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.remoteconfig", config.getAbsolutePath());
        // Refetches right away instead of waiting for the app, then waits until the fetched
        // network matches the requested one.
        AdNetworkConfig.fetchAdNetwork(null);
        settle(() -> network.equals(AdNetworkConfig.getAdNetwork()));
    }

    static boolean logged(String event, String adUnitId) {
        // Matches by event name and the ad_unit_id parameter, so one helper serves DorvaDor,
        // AppLovin and Belbelix units.
        return FirebaseAnalytics.loggedEvents().stream().anyMatch(e -> e.name.equals(event) && adUnitId.equals(e.params.getString("ad_unit_id")));
    }

    /** Opens post 1 with the entry's ad unit mediated by the given "className parameter" entries. */
    private DetailedSoapboxActivity open(String... entries) throws IOException {
        return open(1L, "elnovik/native/detailed", entries);
    }

    private DetailedSoapboxActivity open(long itemId, String adUnit, String... entries) throws IOException {
        // Builds one ad unit mapped to its list of custom events: for example
        // NativeBelbelixAdsAdapter native-feed becomes a single entry with className
        // com.elnovik.viewadapters.v2.ads.NativeBelbelixAdsAdapter and parameter native-feed.
        StringBuilder json = new StringBuilder("{\"" + adUnit + "\": [");
        for (int i = 0; i < entries.length; i++) {
            String[] entry = entries[i].split(" ", 2);
            // Splits on the first space only; an entry with no space gets an empty parameter,
            // which the failure-code test relies on.
            json.append(i > 0 ? "," : "").append("{\"className\": \"").append(entry[0].startsWith("com.") ? entry[0] : ADS + entry[0])
                    .append("\", \"parameter\": \"").append(entry.length > 1 ? entry[1] : "").append("\"}");
        }
        File mediation = File.createTempFile("mediation", ".json");
        mediation.deleteOnExit();
        Files.write(mediation.toPath(), json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        // The activity reads the mediation entries through this property, so it must be set before
        // the activity is built.
        System.setProperty("gma.mediation", mediation.getAbsolutePath());
        // entry type 1 is the value every test here uses for a detail screen with ad rows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailedSoapboxActivity.class)
                .putExtra("itemID", itemId).putExtra("bundle_sp_entry_type", 1);
        // Kept in the field so tearDown can take the activity down after the test.
        controller = Robolectric.buildActivity(DetailedSoapboxActivity.class, intent).setup();
        return controller.get();
    }

    /** The entry's ad row once its ad is loaded and bound, showing a text that starts with the given one. */
    private static NativeAdViewHolder adRow(DetailedSoapboxActivity activity, String text) {
        // Position 1 is the entry's ad row; waits up to 15 seconds until it is bound as an ad row
        // and shows text with the given prefix.
        settle(() -> activity.recyclerView.findViewHolderForAdapterPosition(1) instanceof NativeAdViewHolder
                && texts(activity.recyclerView.findViewHolderForAdapterPosition(1).itemView).stream().anyMatch(t -> t.startsWith(text)), 15000);
        // The row's model must report a loaded ad, not only a bound view.
        NativeAdItem slot = (NativeAdItem) activity.adapter.getModelAt(1).getModel();
        assertTrue(slot.isLoaded());
        return (NativeAdViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(1);
    }

    private static void assertShows(NativeAdViewHolder row, String... shown) {
        List<String> texts = texts(row.itemView);
        for (String text : shown) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
    }

    private static void assertImageShown(ImageView image) {
        settle(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
    }

    /**
     * Depth-first, returning the first ImageView that already has a drawable, or null when none
     * has one yet.
     */
    private static ImageView firstImage(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            return (ImageView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = firstImage(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the server to see the request, the clock running on meanwhile (impressions count time on screen). */
    private void awaitRequest(String request) throws InterruptedException {
        // Bounded by 15 seconds of wall time; each round moves the looper's clock on by 100 ms
        // while sleeping only 20 ms, so time on screen grows faster than real time.
        for (long end = System.currentTimeMillis() + 15000; !server.requests.contains(request) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The message lists every recorded request, so a missing tracker shows what was sent
        // instead.
        assertTrue(request + " in " + server.requests, server.requests.contains(request));
    }

    @Test
    public void belbelixRow() throws Exception {
        DetailedSoapboxActivity activity = open("NativeBelbelixAdsAdapter native-feed");
        NativeAdViewHolder row = adRow(activity, "Sunrise Coffee");
        assertShows(row, "Sunrise Coffee", "Order now");
        settle(() -> firstImage(row.coverParent) != null);
        assertNotNull(firstImage(row.coverParent));

        // The impression tracker must be hit before the click, so the click test runs on an ad
        // that has counted as seen.
        awaitRequest("GET /belbelix/track/impression/coffee");
        row.action.performClick();
        // Belbelix opens its landing page through its own redirect activity, started from the
        // activity rather than the application.
        Intent redirect = shadowOf(activity).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/belbelix/landing/coffee", redirect.getStringExtra(com.belbelix.sdk.RedirectActivity.EXTRA_URL));
        awaitRequest("GET /belbelix/track/click/coffee");
    }

    @Test
    public void hadRow() throws Exception {
        DetailedSoapboxActivity activity = open("NativeHyperAdsAdapter elnovik-ferries");
        NativeAdViewHolder row = adRow(activity, "Harbour Ferries");
        assertShows(row, "Harbour Ferries", "Cross the bay in twenty minutes", "Book a seat");
        assertImageShown((ImageView) row.cover);
        awaitRequest("GET /had/track/impression/ferries");

        row.root.performClick();
        // The HAD click is an ACTION_VIEW intent on the click tracker URL, started on the
        // application.
        Intent click = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, click.getAction());
        assertEquals(server.baseUrl() + "/had/track/click/ferries", click.getDataString());
    }

    @Test
    public void sharethroughRow() throws Exception {
        DetailedSoapboxActivity activity = open("NativeSharethroughAdsAdapter elnovik-stories");
        NativeAdViewHolder row = adRow(activity, "Sharethrough ad 1 for elnovik-stories");
        assertShows(row, "Sharethrough ad 1 for elnovik-stories", "Promoted by elnovik-stories");
        assertImageShown((ImageView) row.cover);
        // Sharethrough reports to its own beacon list rather than to the server, so the test waits
        // on that list.
        settle(() -> Sharethrough.beacons.contains("impression Sharethrough ad 1 for elnovik-stories"));
        assertTrue(Sharethrough.beacons.toString(), Sharethrough.beacons.contains("impression Sharethrough ad 1 for elnovik-stories"));

        row.root.performClick();
        // The click beacon is recorded synchronously with performClick, so no wait is needed.
        assertTrue(Sharethrough.beacons.contains("click Sharethrough ad 1 for elnovik-stories"));
        assertEquals("https://sharethrough.standin.example/elnovik-stories/1",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void dorvadorRow() throws Exception {
        useNetwork(server, "dorvador");
        DetailedSoapboxActivity activity = open("NativeMoPubAdapter");
        // The title ends in an ad id the server makes up, so only the prefix is matched.
        NativeAdViewHolder row = adRow(activity, "native_u1 ad ");
        String title = row.titleTextView.getText().toString();
        assertShows(row, title, "Body of " + title, "Open");
        assertImageShown(row.iconLogoImageView);
        // Turns the title into the tracker query: a title native_u1 ad 7 gives ad=native_u1-7.
        String ad = "ad=native_u1-" + title.substring("native_u1 ad ".length());
        settle(() -> DorvaDorAdServer.trackers.contains("imp?" + ad) && logged("ad_impression", "dorvador_native_test"));
        assertTrue(DorvaDorAdServer.trackers + " " + ad, DorvaDorAdServer.trackers.contains("imp?" + ad));
        assertTrue(logged("ad_impression", "dorvador_native_test"));

        row.titleTextView.performClick();
        settle(() -> DorvaDorAdServer.trackers.contains("click?" + ad) && logged("ad_clicked", "dorvador_native_test"));
        assertTrue(DorvaDorAdServer.trackers.contains("click?" + ad));
        assertTrue(logged("ad_clicked", "dorvador_native_test"));
    }

    /** A sandbox of its own, where DorvaDor's native unit has no ads: the slot goes on to the next custom event. */
    @Test
    @Config(instrumentedPackages = "com.elnovik.dorvadornofill")
    public void dorvadorWithoutAdsHandsTheSlotOn() throws Exception {
        // Renaming the native unit in Remote Config points DorvaDor at a unit the server has no
        // ads for.
        useNetwork(server.readData("dorvador/remote_config.json").replace("native_u1", "empty_u"), "dorvador");
        DetailedSoapboxActivity activity = open("NativeMoPubAdapter", "NativeSharethroughAdsAdapter elnovik-stories");
        adRow(activity, "Sharethrough ad 1 for elnovik-stories");
        // Proves DorvaDor did request the empty unit before the Sharethrough entry filled the
        // slot.
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.startsWith("GET /dorvador/getAd?") && r.contains("empty_u")));
    }

    @Test
    public void appLovinMaxRow() throws Exception {
        useNetwork(server, "applovin");
        DetailedSoapboxActivity activity = open("NativeMoPubAdapter");
        NativeAdViewHolder row = adRow(activity, "Title elnovik-native-max");
        assertShows(row, "Title elnovik-native-max", "Body elnovik-native-max", "Install");
        ImageView icon = (ImageView) row.applovinLayout.findViewById(R.id.icon_image_view);
        assertImageShown(icon);
        assertTrue(logged("ad_impression", "elnovik-native-max"));
        assertTrue(Airbridge.trackedEvents().stream().anyMatch(e -> e.getKey().equals("airbridge.adImpression")
                && "elnovik-native-max".equals(e.getValue().get("label"))));

        row.applovinLayout.findViewById(R.id.sponsor).performClick();
        assertTrue(logged("ad_clicked", "elnovik-native-max"));
    }

    @Test
    public void commentsAdRow() throws Exception {
        // Post 4 has three top-level comments, so the comments' ad slot follows them.
        DetailedSoapboxActivity activity = open(4L, "elnovik/native/comments", "NativeSharethroughAdsAdapter elnovik-comments");
        settle(() -> activity.adapter.getItemCount() == 6 && activity.adapter.getModelAt(5).getModel() instanceof NativeAdItem
                && ((NativeAdItem) activity.adapter.getModelAt(5).getModel()).isLoaded(), 15000);
        activity.recyclerView.scrollToPosition(5);
        settle(() -> activity.recyclerView.findViewHolderForAdapterPosition(5) instanceof NativeAdViewHolder);
        assertShows((NativeAdViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(5), "Sharethrough ad 1 for elnovik-comments");
    }

    @Test
    public void anEmptyServerParameterFailsWithCode1AndTheNextCustomEventFillsTheSlot() throws Exception {
        // The three Recording entries carry no parameter, so each is given an empty one; the
        // fourth entry has a parameter and fills the row.
        DetailedSoapboxActivity activity = open("com.elnovik.NativeAdAdaptersTest$RecordingHyper",
                "com.elnovik.NativeAdAdaptersTest$RecordingBelbelix", "com.elnovik.NativeAdAdaptersTest$RecordingSharethrough",
                "NativeBelbelixAdsAdapter native-feed");
        adRow(activity, "Sunrise Coffee");
        // Each recording adapter failed once with code 1, in mediation order, before Belbelix
        // filled the row.
        assertEquals(Arrays.asList(1, 1, 1), failures);
    }

    @Test
    public void noAdRowsWhenAdsAreRemoved() throws Exception {
        SharedPreference.write("ads_removed", true);
        // Counted before opening, as requests from earlier tests can already be on the list.
        long adRequests = server.requests.stream().filter(r -> r.startsWith("GET /had/")).count();
        DetailedSoapboxActivity activity = open("NativeHyperAdsAdapter elnovik-native");
        // More than two items means the screen has loaded beyond its first rows, where an ad row
        // would otherwise appear.
        settle(() -> activity.adapter.getItemCount() > 2);
        // Two more seconds of looper time give any delayed ad load the chance to run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int i = 0; i < activity.adapter.getItemCount(); i++) {
            assertFalse(activity.recyclerView.findViewHolderForAdapterPosition(i) instanceof NativeAdViewHolder);
        }
        // Not even a request reached the HAD server, so the removed-ads flag stops loading and not
        // only display.
        assertEquals(adRequests, server.requests.stream().filter(r -> r.startsWith("GET /had/")).count());
    }
}
