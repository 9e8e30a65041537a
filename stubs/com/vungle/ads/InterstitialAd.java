// Stand-in: Vungle (Liftoff Monetize) SDK v7 interstitial.
package com.vungle.ads;

import android.content.Context;

public class InterstitialAd extends FullscreenAd {
    public InterstitialAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId, adConfig);
    }
}
