// Stand-in: Google Mobile Ads native ad options.
package com.google.android.gms.ads.nativead;

/**
 * Stores both options but has no getters, unlike the Google Mobile Ads class, which returns them.
 */
public class NativeAdOptions {
    public static final int ADCHOICES_TOP_RIGHT = 1;

    private final boolean customMuteThisAdRequested;
    private final int adChoicesPlacement;

    private NativeAdOptions(Builder builder) {
        customMuteThisAdRequested = builder.customMuteThisAdRequested;
        adChoicesPlacement = builder.adChoicesPlacement;
    }

    public static class Builder {
        private boolean customMuteThisAdRequested;
        private int adChoicesPlacement = ADCHOICES_TOP_RIGHT;

        public Builder setRequestCustomMuteThisAd(boolean requested) {
            customMuteThisAdRequested = requested;
            return this;
        }

        public Builder setAdChoicesPlacement(int placement) {
            adChoicesPlacement = placement;
            return this;
        }

        public NativeAdOptions build() { return new NativeAdOptions(this); }
    }
}
