// Stand-in: Google Mobile Ads mediation to adapters (mediation.Adapter) the way the real SDK does it. The mediation
// data (JSON, the file that the system property gma.mediation names, by default stubs/data/gma/mediation.json:
// {"<ad unit id>": [{"className": "...", "parameter": "..."}, ...]}) names, per ad unit, the classes to create by
// reflection, in order. An Adapter is initialized once per class, then loads the format with its entry's parameter
// (under "parameter" in the server parameters); the first that loads wins, else the app hears the last one's error.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInMediation {

    /** One format's load call on an adapter. */
    public interface Format<AdT, CallbackT> {
        void load(Adapter adapter, Bundle serverParameters, MediationAdLoadCallback<AdT, CallbackT> callback);
    }

    /** Per adapter class, the loads waiting for its initialization; an empty list once it is initialized. */
    private static final Map<Class<?>, List<Runnable>> initializations = new HashMap<>();

    private StandInMediation() {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The load error the app hears for an adapter's error. */
    public static LoadAdError loadAdError(AdError adError) {
        return new LoadAdError(adError.getCode(), adError.getMessage(), adError.getDomain());
    }

    /** The ad unit's entries in the mediation data; empty when it has none. */
    public static JSONArray entries(String adUnitId) {
        try {
            File data = new File(System.getProperty("gma.mediation", "stubs/data/gma/mediation.json"));
            JSONObject units = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
            JSONArray entries = units.optJSONArray(adUnitId == null ? "" : adUnitId);
            return entries == null ? new JSONArray() : entries;
        } catch (IOException | JSONException e) {
            return new JSONArray();
        }
    }

    /** The class the entry names, created by reflection; null when it can't be. */
    public static Object create(JSONObject entry) {
        try {
            return Class.forName(entry.getString("className")).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | JSONException e) {
            return null;
        }
    }

    /**
     * Loads the format through the ad unit's adapters in turn, until one loads; when all fail, the callback hears
     * the last error. False, with nothing done, when the unit's mediation data names no adapter.
     */
    public static <AdT, CallbackT> boolean mediate(Context context, String adUnitId, Format<AdT, CallbackT> format,
                                                   MediationAdLoadCallback<AdT, CallbackT> callback) {
        return mediate(context, entries(adUnitId), 0, format, callback);
    }

    private static <AdT, CallbackT> boolean mediate(Context context, JSONArray entries, int index, Format<AdT, CallbackT> format,
                                                    MediationAdLoadCallback<AdT, CallbackT> callback) {
        for (int i = index; i < entries.length(); i++) {
            Object created = create(entries.optJSONObject(i));
            if (created instanceof Adapter) {
                int next = i + 1;
                // There is no timeout, so an adapter that never answers stalls the waterfall,
                // where the real SDK moves on after the network's timeout.
                load(context, (Adapter) created, entries.optJSONObject(i), format, new MediationAdLoadCallback<AdT, CallbackT>() {
                    @Override
                    public CallbackT onSuccess(AdT mediationAd) {
                        return callback.onSuccess(mediationAd);
                    }

                    @Override
                    public void onFailure(AdError adError) {
                        post(() -> {
                            if (!mediate(context, entries, next, format, callback)) callback.onFailure(adError);
                        });
                    }
                });
                return true;
            }
        }
        return false;
    }

    /** Initializes the adapter's class if it is not yet, then loads the format through it with the entry's parameter. */
    public static <AdT, CallbackT> void load(Context context, Adapter adapter, JSONObject entry, Format<AdT, CallbackT> format,
                                             MediationAdLoadCallback<AdT, CallbackT> callback) {
        Bundle serverParameters = new Bundle();
        serverParameters.putString("parameter", entry.optString("parameter"));
        Runnable load = () -> format.load(adapter, serverParameters, callback);
        List<Runnable> waiting = initializations.get(adapter.getClass());
        if (waiting == null) {
            List<Runnable> loads = new ArrayList<>(Collections.singletonList(load));
            initializations.put(adapter.getClass(), loads);
            // As with the real SDK, an adapter whose initialization failed still gets the loads.
            Runnable initialized = () -> post(() -> {
                List<Runnable> ready = new ArrayList<>(loads);
                loads.clear();
                ready.forEach(Runnable::run);
            });
            // Runs at the first load of each adapter class, where the real SDK initializes
            // adapters during MobileAds.initialize.
            adapter.initialize(context, new InitializationCompleteCallback() {
                @Override
                public void onInitializationSucceeded() {
                    initialized.run();
                }

                @Override
                public void onInitializationFailed(String error) {
                    initialized.run();
                }
            }, Collections.singletonList(new MediationConfiguration(serverParameters)));
        } else if (!waiting.isEmpty()) {
            waiting.add(load);
        } else {
            post(load);
        }
    }
}
