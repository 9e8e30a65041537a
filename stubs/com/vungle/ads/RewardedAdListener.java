// Stand-in: Vungle (Liftoff Monetize) SDK v7 rewarded listener.
package com.vungle.ads;

public interface RewardedAdListener extends BaseAdListener {
    void onAdRewarded(BaseAd baseAd);
}
