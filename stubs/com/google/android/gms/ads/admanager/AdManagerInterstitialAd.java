// Stand-in: Google Mobile Ads Ad Manager interstitial.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdManagerInterstitialAd extends InterstitialAd {
    private AdManagerInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest adRequest, AdManagerInterstitialAdLoadCallback callback) {
        // Ignores the context and the request.
        load(adUnitId, AdManagerInterstitialAd::new, callback);
    }
}
