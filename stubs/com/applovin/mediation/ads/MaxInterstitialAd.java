// Stand-in: AppLovin MAX SDK interstitial: loads by ad unit id; showAd displays it, pays its revenue
// and hides it again.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) { this.listener = listener; }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) { this.revenueListener = revenueListener; }

    public void loadAd() {
        MaxAds.load(adUnitId, listener, () -> ready = true);
    }

    public boolean isReady() { return ready; }

    public void showAd() {
        showAd(null);
    }

    /**
     * Display, revenue and hide fire at once, activity ignored; real MAX hides only when the user
     * closes the ad.
     */
    public void showAd(Activity activity) {
        if (!ready || listener == null) return;
        ready = false;
        MaxAd ad = new MaxAd(adUnitId, null);
        listener.onAdDisplayed(ad);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        listener.onAdHidden(ad);
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
