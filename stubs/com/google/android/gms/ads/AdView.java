// Stand-in: Google Mobile Ads banner view. It hosts mediation the way the real SDK does: for its ad unit it reads
// the mediation data (JSON, the file that the system property gma.mediation names, by default
// stubs/data/gma/mediation.json: {"<ad unit id>": [{"className": "...", "parameter": "..."}, ...]}), creates each
// entry's custom event by reflection in order, and shows the first ad that loads. No entry left means no fill.
// A custom event's first answer counts; any later one is ignored.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdView extends FrameLayout {

    public static final int ERROR_CODE_NO_FILL = 3;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize = AdSize.BANNER;
    private AdListener adListener;
    private CustomEventBanner customEvent;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        JSONArray entries;
        try {
            File data = new File(System.getProperty("gma.mediation", "stubs/data/gma/mediation.json"));
            JSONObject units = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
            entries = units.optJSONArray(adUnitId == null ? "" : adUnitId);
        } catch (IOException | JSONException e) {
            entries = null;
        }
        load(entries == null ? new JSONArray() : entries, 0, request);
    }

    private void load(JSONArray entries, int index, AdRequest request) {
        if (index >= entries.length()) {
            if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"));
            }
            return;
        }
        JSONObject entry = entries.optJSONObject(index);
        CustomEventBanner event;
        try {
            event = (CustomEventBanner) Class.forName(entry.getString("className")).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException | JSONException e) {
            load(entries, index + 1, request);
            return;
        }
        customEvent = event;
        Bundle extras = request.getCustomEventExtrasBundle(event.getClass());
        boolean[] answered = new boolean[1];
        event.requestBannerAd(getContext(), new CustomEventBannerListener() {
            @Override
            public void onAdLoaded(View view) {
                main.post(() -> {
                    if (answered[0]) {
                        return;
                    }
                    answered[0] = true;
                    removeAllViews();
                    addView(view);
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                main.post(() -> {
                    if (answered[0]) {
                        return;
                    }
                    answered[0] = true;
                    event.onDestroy();
                    load(entries, index + 1, request);
                });
            }
        }, entry.optString("parameter"), adSize, new MediationAdRequest() { }, extras == null ? new Bundle() : extras);
    }

    public void pause() {
        if (customEvent != null) {
            customEvent.onPause();
        }
    }

    public void resume() {
        if (customEvent != null) {
            customEvent.onResume();
        }
    }

    public void destroy() {
        if (customEvent != null) {
            customEvent.onDestroy();
            customEvent = null;
        }
    }
}
