// Stand-in: Vungle (Liftoff Monetize) SDK v7 rewarded ad; the reward is given once the ad has shown.
package com.vungle.ads;

import android.content.Context;

public class RewardedAd extends FullscreenAd {
    public RewardedAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId, adConfig);
    }

    @Override
    void onShown(BaseAdListener l) {
        if (l instanceof RewardedAdListener) ((RewardedAdListener) l).onAdRewarded(this);
    }
}
