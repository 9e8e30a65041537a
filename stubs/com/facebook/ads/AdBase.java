// Stand-in: Meta Audience Network SDK common load rule: a placement id loads on the main thread, an empty one fails.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Any non-empty placement id loads with no request; the Audience Network fetches ads and may fail.
 */
abstract class AdBase<L extends AdListener> implements Ad {
    final String placementId;
    L listener;
    boolean loaded;

    AdBase(String placementId) { this.placementId = placementId; }

    @Override
    public String getPlacementId() { return placementId; }

    public LoadAdConfig.Builder<L> buildLoadAdConfig() { return new LoadAdConfig.Builder<>(); }

    public void loadAd(LoadAdConfig<L> config) {
        listener = config == null ? null : config.listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (placementId == null || placementId.isEmpty()) {
                listener.onError(this, new AdError(1001, "No fill"));
            } else {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
