// Stand-in: Vungle (Liftoff Monetize) SDK v7 base of every ad: a load with a placement id succeeds on the main thread, an empty one fails.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class BaseAd {
    protected final Context context;
    protected final String placementId;
    private BaseAdListener adListener;
    protected boolean loaded;

    /**
     * The adConfig argument is dropped, so no option it carries has any effect here.
     */
    protected BaseAd(Context context, String placementId, AdConfig adConfig) {
        this.context = context;
        this.placementId = placementId;
    }

    public BaseAdListener getAdListener() { return adListener; }

    public void setAdListener(BaseAdListener adListener) { this.adListener = adListener; }

    public void load() { load(null); }

    /** adm is the bid markup of a header-bidding win, or null for a waterfall load. */
    public void load(String adm) {
        // The adm markup is ignored, so a bidding load and a waterfall load behave alike; with no
        // listener set the ad never becomes loaded, unlike the SDK, which loads it anyway.
        post(() -> {
            if (adListener == null) return;
            if (placementId == null || placementId.isEmpty()) {
                adListener.onAdFailedToLoad(this, new VungleError(2, "Invalid placement id"));
            } else {
                loaded = true;
                adListener.onAdLoaded(this);
            }
        });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
