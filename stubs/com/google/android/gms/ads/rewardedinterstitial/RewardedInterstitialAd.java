// Stand-in: Google Mobile Ads rewarded interstitial: shown, it earns one reward.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInFullScreenAd;
import com.google.android.gms.ads.rewarded.RewardItem;

public class RewardedInterstitialAd extends StandInFullScreenAd {
    private RewardedInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedInterstitialAdLoadCallback callback) {
        load(adUnitId, RewardedInterstitialAd::new, callback);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // This stub always rewards 1 of type "reward"; in the SDK the reward comes from the ad
        // unit's settings.
        present(() -> listener.onUserEarnedReward(new RewardItem(1, "reward")));
    }
}
