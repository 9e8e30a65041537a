// Stand-in: Vungle (Liftoff Monetize) SDK v7 base of the full-screen formats: play shows the ad and closes it again.
package com.vungle.ads;

import android.content.Context;

public abstract class FullscreenAd extends BaseAd {
    protected FullscreenAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId, adConfig);
    }

    public boolean canPlayAd() { return loaded; }

    public void play() { play(context); }

    public void play(Context context) {
        BaseAdListener l = getAdListener();
        if (!loaded) {
            if (l != null) l.onAdFailedToPlay(this, new VungleError(3, "Ad not loaded"));
            return;
        }
        // Every callback fires at once inside play, ending with onAdEnd, while in the SDK they
        // follow the ad's display and onAdEnd waits for the user to close it.
        loaded = false;
        if (l == null) return;
        l.onAdStart(this);
        l.onAdImpression(this);
        onShown(l);
        l.onAdEnd(this);
    }

    void onShown(BaseAdListener l) {}
}
