// Stand-in: Google Mobile Ads shared part of its full-screen ads (interstitial, app open, rewarded). A load with an ad
// unit id succeeds on the main thread with an ad for that unit; an empty one fails. show() opens the ad and
// records its impression; then, on the main thread, the ad runs to its end and is dismissed. A second show fails.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import java.util.function.Function;

public abstract class StandInFullScreenAd {
    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected StandInFullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    protected static <T> void load(String adUnitId, Function<String, T> create, AdLoadCallback<? super T> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: empty ad unit id.", "com.google.android.gms.ads"));
            } else {
                // Every non-empty unit id fills without a network request, where the real SDK can
                // fail with no fill.
                callback.onAdLoaded(create.apply(adUnitId));
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    protected void setPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /** Shows the ad; duringShow runs once it has played, before it is dismissed (a reward, say). */
    protected void present(Runnable duringShow) {
        FullScreenContentCallback cb = fullScreenContentCallback;
        if (shown) {
            if (cb != null) cb.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
            return;
        }
        shown = true;
        if (cb != null) {
            cb.onAdShowedFullScreenContent();
            cb.onAdImpression();
        }
        // Always a zero value, where the real SDK reports what the ad earned.
        if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(new AdValue(AdValue.PrecisionType.UNKNOWN, "USD", 0L));
        // Dismisses with no user action, where the real ad waits for the user to close it.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (duringShow != null) duringShow.run();
            if (cb != null) cb.onAdDismissedFullScreenContent();
        });
    }
}
