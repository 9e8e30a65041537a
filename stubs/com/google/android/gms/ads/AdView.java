// Stand-in: Google Mobile Ads banner view. It hosts mediation the way the real SDK does: for its ad unit it reads
// the mediation data (JSON, the file that the system property gma.mediation names, by default
// stubs/data/gma/mediation.json: {"<ad unit id>": [{"className": "...", "parameter": "..."}, ...]}), creates each
// entry's custom event or mediation adapter (see StandInMediation) by reflection in order, and shows the first ad
// that loads. No entry left means no fill, or the error of the last adapter.
// A custom event's first answer counts; any later one is ignored.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdView extends FrameLayout {

    public static final int ERROR_CODE_NO_FILL = 3;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    /**
     * Defaults to BANNER, where the real AdView has no default size and will not load until one is
     * set.
     */
    private AdSize adSize = AdSize.BANNER;
    private AdListener adListener;
    private CustomEventBanner customEvent;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Can be changed at any time here, unlike the real AdView, which allows the ad unit id to be
     * set only once.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /**
     * Can be reset here, unlike the real AdView, which throws when the size is set a second time.
     */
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
        // A null ad unit id finds no entries and ends in no fill, where the real AdView throws
        // because the unit id is unset.
        load(StandInMediation.entries(adUnitId), 0, request, null);
    }

    private void load(JSONArray entries, int index, AdRequest request, AdError adapterError) {
        if (index >= entries.length()) {
            if (adListener != null) {
                adListener.onAdFailedToLoad(adapterError == null
                        ? new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads")
                        : StandInMediation.loadAdError(adapterError));
            }
            return;
        }
        JSONObject entry = entries.optJSONObject(index);
        Object created = StandInMediation.create(entry);
        if (created instanceof Adapter) {
            StandInMediation.load(getContext(), (Adapter) created, entry, (adapter, serverParameters, callback) ->
                    adapter.loadBannerAd(new MediationBannerAdConfiguration(getContext(), serverParameters), callback),
                    new MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>() {
                        @Override
                        public MediationBannerAdCallback onSuccess(MediationBannerAd banner) {
                            main.post(() -> {
                                removeAllViews();
                                addView(banner.getView());
                                if (adListener != null) {
                                    adListener.onAdLoaded();
                                }
                            });
                            return new MediationBannerAdCallback() {
                                @Override
                                public void reportAdImpression() {
                                    if (adListener != null) adListener.onAdImpression();
                                }

                                @Override
                                public void reportAdClicked() {
                                    if (adListener != null) adListener.onAdClicked();
                                }
                            };
                        }

                        @Override
                        public void onFailure(AdError adError) {
                            main.post(() -> load(entries, index + 1, request, adError));
                        }
                    });
            return;
        }
        if (!(created instanceof CustomEventBanner)) {
            load(entries, index + 1, request, adapterError);
            return;
        }
        CustomEventBanner event = (CustomEventBanner) created;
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
                    load(entries, index + 1, request, adapterError);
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
