// Stand-in: AppLovin MAX SDK rewarded ad, one per ad unit id: showAd displays it, rewards and hides it.
package com.applovin.mediation.ads;

import android.app.Activity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private boolean ready;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) { this.listener = listener; }

    public void loadAd() {
        MaxAds.load(adUnitId, listener, () -> ready = true);
    }

    public boolean isReady() { return ready; }

    /**
     * Everything fires at once with a fixed reward of one; real MAX waits for the user and pays
     * the configured reward.
     */
    public void showAd() {
        if (!ready || listener == null) return;
        ready = false;
        MaxAd ad = new MaxAd(adUnitId, null);
        listener.onAdDisplayed(ad);
        listener.onUserRewarded(ad, new MaxReward("reward", 1));
        listener.onAdHidden(ad);
    }
}
