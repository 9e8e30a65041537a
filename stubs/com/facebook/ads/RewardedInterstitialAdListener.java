// Stand-in: Meta Audience Network SDK rewarded interstitial listener.
package com.facebook.ads;

public interface RewardedInterstitialAdListener extends AdListener {
    void onRewardedInterstitialCompleted();
    void onRewardedInterstitialClosed();
}
