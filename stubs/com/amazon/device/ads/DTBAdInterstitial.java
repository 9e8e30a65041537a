// Stand-in: Amazon Publisher Services (APS) SDK interstitial rendering a bid: fetchAd loads it, show opens it, fires the impression and closes it.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class DTBAdInterstitial {
    private final DTBAdInterstitialListener listener;
    private final View view;
    private boolean loaded;

    public DTBAdInterstitial(Context context, DTBAdInterstitialListener listener) {
        this.listener = listener;
        this.view = new View(context);
    }

    public void fetchAd(String bidInfo) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bidInfo == null || bidInfo.isEmpty()) {
                listener.onAdFailed(view);
            } else {
                loaded = true;
                listener.onAdLoaded(view);
            }
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        // Opens no screen: open, impression and close fire at once, where the real ad closes when
        // dismissed.
        listener.onAdOpen(view);
        listener.onImpressionFired(view);
        listener.onAdClosed(view);
    }
}
