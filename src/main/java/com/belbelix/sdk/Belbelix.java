/*
 * Factory for the ad objects. Each build method calls the builder's build(), which validates the
 * configuration, constructs the ad or stream adapter from its keys, then applies the listener,
 * sandbox flag and log level from that same configuration. The stream adapters wrap the app's own
 * adapter and also get an ad frequency and, when one is configured, an ad layout. Nothing is kept
 * between calls, so each call yields a separate ad object.
 */
package com.belbelix.sdk;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.NonNull;

/**
 * The SDK's entry point: builds each kind of ad from its configuration.
 */
public class Belbelix {

    private static final String SDK_VERSION = "1.0.0";

    private static final String API_VERSION = "1";

    /**
     * Both version getters return compile-time constants, so they can be called before any ad is
     * built.
     */
    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static String getApiVersion() {
        return API_VERSION;
    }

    /**
     * @throws IllegalArgumentException if the configuration has no ad unit id
     */
    @NonNull
    public static NativeAssetsAd build(@NonNull Context context, @NonNull NativeAssetsAd.Configuration.Builder builder) {
        // Validation happens here, before any ad object exists, so an invalid builder throws
        // before construction.
        NativeAssetsAd.Configuration configuration = builder.build();
        NativeAssetsAd ad = new NativeAssetsAd(context, configuration.apiKey, configuration.adUnitId, configuration.mediation);
        ad.setListener(configuration.getCallback());
        ad.setSandbox(configuration.sandbox);
        ad.setLogger(configuration.logLevel);
        return ad;
    }

    /**
     * @throws IllegalArgumentException if the configuration has no ad unit id
     */
    @NonNull
    public static InterstitialAd build(@NonNull Activity activity, @NonNull InterstitialAd.Configuration.Builder builder) {
        InterstitialAd.Configuration configuration = builder.build();
        // Unlike the other build methods, this one takes an Activity, which is passed straight to
        // the InterstitialAd constructor.
        InterstitialAd ad = new InterstitialAd(activity, configuration.apiKey, configuration.adUnitId, configuration.mediation);
        ad.setListener(configuration.getCallback());
        ad.setSandbox(configuration.sandbox);
        ad.setLogger(configuration.logLevel);
        return ad;
    }

    /**
     * @throws IllegalArgumentException if the configuration has no adapter or no ad unit id
     */
    @NonNull
    public static StreamAdRecyclerAdapter build(@NonNull Context context, @NonNull StreamAdRecyclerAdapter.Configuration.Builder builder) {
        StreamAdRecyclerAdapter.Configuration configuration = builder.build();
        // The configured app adapter is passed into the new adapter, and that new adapter is what
        // gets returned.
        StreamAdRecyclerAdapter adapter = new StreamAdRecyclerAdapter(context, configuration.getAdapter(),
                configuration.apiKey, configuration.adUnitId);
        adapter.setFrequency(configuration.getStartPosition(), configuration.getFrequency());
        // setLayout is called only when a layout builder was configured, so a null one is never
        // passed in.
        if (configuration.adLayoutBuilder != null) {
            adapter.setLayout(configuration.adLayoutBuilder);
        }
        adapter.setListener(configuration.getCallback());
        adapter.setSandbox(configuration.sandbox);
        adapter.setLogger(configuration.logLevel);
        return adapter;
    }

    /**
     * @throws IllegalArgumentException if the configuration has no adapter or no ad unit id
     */
    @NonNull
    public static StreamAdBaseAdapter build(@NonNull Context context, @NonNull StreamAdBaseAdapter.Configuration.Builder builder) {
        StreamAdBaseAdapter.Configuration configuration = builder.build();
        StreamAdBaseAdapter adapter = new StreamAdBaseAdapter(context, configuration.getAdapter(),
                configuration.apiKey, configuration.adUnitId);
        adapter.setFrequency(configuration.getFrequency(), configuration.getStartPosition());
        if (configuration.adLayoutBuilder != null) {
            adapter.setLayout(configuration.adLayoutBuilder);
        }
        adapter.setListener(configuration.getCallback());
        adapter.setSandbox(configuration.sandbox);
        adapter.setLogger(configuration.logLevel);
        return adapter;
    }
}
