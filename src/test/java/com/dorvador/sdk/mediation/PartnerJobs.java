/*
 * Shared helper for loading the partner placements through the public API; ExperimentsTest also
 * uses its Result and await. init starts the SDK once per sandbox with the partner config, guarded
 * by the statuses list and by synchronisation. load then attaches the ad, interstitial and
 * app-open listeners of one Result and waits for an ad or an error. Events from all three
 * listeners land in one list, so their order across formats is kept.
 */
package com.dorvador.sdk.mediation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Loads through the SDK's public API with the partner placements of
 * stubs/data/dorvador/partners_remote_config.json. The SDK is a process-wide singleton that reads
 * its config once, so the partner tests run in a sandbox of their own (the config SANDBOX) and
 * initialise the SDK once for all of them.
 */
public final class PartnerJobs {

    /** Tests annotated with this config get their own sandbox, and so their own SDK singleton. */
    public static final String SANDBOX = "com.dorvador.sdk.mediation.partnertests";

    /**
     * Non-empty once the SDK has started; shared by all callers in the sandbox.
     */
    private static final List<AdapterStatus> statuses = new ArrayList<>();

    private PartnerJobs() {}

    /** What one load handed to the app, and the events of the ad. */
    public static class Result extends MediationAdListener {
        /**
         * Holds whichever format loaded; the load's wait ends once this or error is set.
         */
        public Object ad;
        public AdError error;
        public final List<String> events = new ArrayList<>();

        @Override public void onBannerAdLoaded(MediationBannerAd ad) { this.ad = ad; }
        @Override public void onNativeAdLoaded(MediationNativeAd ad) { this.ad = ad; }
        @Override public void onInterstitialAdLoaded(MediationInterstitialAd ad) { this.ad = ad; }
        @Override public void onNativeCustomFormatAdLoaded(MediationNativeCustomFormatAd ad) { this.ad = ad; }
        @Override public void onAppOpenAdLoaded(MediationAppOpenAd ad) { this.ad = ad; }
        @Override public void onFailure(AdError adError) { error = adError; }

        final AdEventsListener adEvents = new AdEventsListener() {
            @Override public void onAdImpression() { events.add("impression"); }
            @Override public void onAdClicked() { events.add("click"); }
        };

        final InterstitialAdEventsListener interstitialEvents = new InterstitialAdEventsListener() {
            @Override public void onAdClicked() { events.add("click"); }
            @Override public void onAdOpened() { events.add("open"); }
            @Override public void onAdClosed() { events.add("close"); }
            @Override public void onAdImpression() { events.add("impression"); }
        };

        /**
         * A failure reported here goes into events as "failure" plus its code, kept apart from the
         * load's error field.
         */
        final AppOpenAdEventsListener appOpenEvents = new AppOpenAdEventsListener() {
            @Override public void onAdClicked() { events.add("click"); }
            @Override public void onAdOpened() { events.add("open"); }
            @Override public void onAdClosed() { events.add("close"); }
            @Override public void onAdImpression() { events.add("impression"); }
            @Override public void onFailure(AdError adError) { events.add("failure " + adError.getErrorCode()); }
        };
    }

    /**
     * Sleeps 5 ms of real time between idles and fails with "timed out" after 15 s. The last idle
     * runs what the satisfying callback posted.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The adapter statuses of the one initialisation. */
    public static synchronized List<AdapterStatus> init() throws Exception {
        // Empty statuses mean no init has happened yet. The method is synchronized and holds its
        // lock through the wait, so two callers cannot start the SDK twice.
        if (statuses.isEmpty()) {
            // A file path, not a server URL. It is set before the save, so the restore keeps it.
            System.setProperty("firebase.remoteconfig", "stubs/data/dorvador/partners_remote_config.json");
            // The SDK's start asks this sandbox's stand-in server for the device's IP; the hosts the
            // server set are put back once the SDK has read its own.
            Properties properties = SandboxProperties.save();
            StandInServer.start();
            DorvaDor.INSTANCE.initializeSdk(RuntimeEnvironment.getApplication(), statuses::addAll);
            await(() -> !statuses.isEmpty());
            SandboxProperties.restore(properties);
        }
        return statuses;
    }

    public static Result load(String placement) throws Exception {
        // Any test may be the first caller, so init runs here.
        init();
        Result result = new Result();
        DorvaDorAdLoader.Companion.builder().withAdsListener(result)
                .withAdsEventsListener(result.adEvents)
                .withInterstitialAdEventsListener(result.interstitialEvents)
                .withAppOpenAdEventsListener(result.appOpenEvents)
                .build()
                .loadAd(AdRequestConfiguration.Companion.builder(RuntimeEnvironment.getApplication(), placement).build());
        await(() -> result.ad != null || result.error != null);
        return result;
    }

    /** Puts a loaded ad's view on screen and taps it. */
    public static void showAndClick(View view) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view);
        // Runs the attach work posted on the main looper before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }

    /**
     * Loads with the Liftoff bidder's host set to this sandbox's stand-in server, which init
     * started; it is put back once the bidder has read its own.
     */
    public static Result loadWithServer(String placement) throws Exception {
        // Runs init first, so the server is already up and its hosts are restored before this
        // save.
        init();
        Properties properties = SandboxProperties.save();
        System.setProperty("liftoff.bid.url", StandInServer.start().baseUrl() + "/liftoff/");
        // The finally puts the properties back even when the load fails or times out.
        try {
            return load(placement);
        } finally {
            SandboxProperties.restore(properties);
        }
    }
}
