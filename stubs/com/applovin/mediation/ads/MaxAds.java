// Stand-in: AppLovin MAX SDK shared load rule: an ad unit id loads, an empty one fails; callbacks come on the main thread.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

final class MaxAds {
    private MaxAds() {}

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Loads for adUnitId and calls back listener; returns at once. */
    static void load(String adUnitId, MaxAdListener listener, Runnable onLoaded) {
        post(() -> {
            if (listener == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(204, "No fill for empty ad unit id"));
            } else {
                onLoaded.run();
                listener.onAdLoaded(new MaxAd(adUnitId, null));
            }
        });
    }
}
