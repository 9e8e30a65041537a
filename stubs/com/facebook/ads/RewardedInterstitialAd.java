// Stand-in: Meta Audience Network SDK rewarded interstitial: show plays it to completion and closes it.
package com.facebook.ads;

import android.content.Context;

public class RewardedInterstitialAd extends AdBase<RewardedInterstitialAdListener> {
    public RewardedInterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public ShowAdConfigBuilder buildShowAdConfig() { return new ShowAdConfigBuilder(); }

    /**
     * Completes and closes at once, ignoring the orientation; the real ad waits for playback and
     * the user.
     */
    public boolean show(ShowAdConfig config) {
        if (!loaded || listener == null) return false;
        loaded = false;
        listener.onLoggingImpression(this);
        listener.onRewardedInterstitialCompleted();
        listener.onRewardedInterstitialClosed();
        return true;
    }

    public static class ShowAdConfig {
        final int orientation;

        ShowAdConfig(int orientation) { this.orientation = orientation; }
    }

    public static class ShowAdConfigBuilder {
        private int orientation;

        public ShowAdConfigBuilder withAppOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public ShowAdConfig build() { return new ShowAdConfig(orientation); }
    }
}
