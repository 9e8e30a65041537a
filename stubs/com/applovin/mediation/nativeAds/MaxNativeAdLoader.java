// Stand-in: AppLovin MAX SDK native loader: an ad unit id loads a native ad built from it (rendered into
// the view given, when one is), an empty one fails.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) { this.listener = listener; }

    public void loadAd() {
        loadAd(null);
    }

    /** Loads an ad and, with a view made from a binder, renders it there. */
    public void loadAd(MaxNativeAdView view) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError(204, "No fill for empty ad unit id"));
                return;
            }
            MaxAd[] ad = new MaxAd[1];
            ad[0] = new MaxAd(adUnitId, new MaxNativeAd(context, adUnitId, () -> {
                if (listener != null) listener.onNativeAdClicked(ad[0]);
            }));
            MaxNativeAdView adView = view == null ? new MaxNativeAdView(context) : view;
            adView.render(ad[0].getNativeAd(), ad[0].getNetworkName());
            listener.onNativeAdLoaded(adView, ad[0]);
        });
    }

    public void destroy() { listener = null; }

    /**
     * Empty here; real MAX frees the given native ad's resources.
     */
    public void destroy(MaxAd ad) {}
}
