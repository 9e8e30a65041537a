// Stand-in: Google Mobile Ads rewarded ad: shown, it earns one reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInFullScreenAd;

public class RewardedAd extends StandInFullScreenAd {
    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        load(adUnitId, RewardedAd::new, callback);
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        setPaidEventListener(listener);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // This stub always rewards 1 of type "reward"; in the SDK the reward comes from the ad
        // unit's settings.
        present(() -> listener.onUserEarnedReward(new RewardItem(1, "reward")));
    }
}
