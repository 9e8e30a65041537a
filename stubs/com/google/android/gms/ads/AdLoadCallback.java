// Stand-in: Google Mobile Ads load callback of a full-screen ad; both callbacks are no-ops to override.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
