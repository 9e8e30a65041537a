// Stand-in: AppLovin MAX SDK binder: the app's native ad layout and the ids of its asset views.
package com.applovin.mediation.nativeAds;

/**
 * The builder fills one binder and build returns it, so later setter calls change it; MAX's build
 * makes a new one.
 */
public class MaxNativeAdViewBinder {
    final int layoutResourceId;
    int titleTextViewId;
    int bodyTextViewId;
    int advertiserTextViewId;
    int iconImageViewId;
    int mediaContentViewGroupId;
    int callToActionButtonId;

    private MaxNativeAdViewBinder(int layoutResourceId) {
        this.layoutResourceId = layoutResourceId;
    }

    public static class Builder {
        private final MaxNativeAdViewBinder binder;

        public Builder(int layoutResourceId) {
            binder = new MaxNativeAdViewBinder(layoutResourceId);
        }

        public Builder setTitleTextViewId(int id) { binder.titleTextViewId = id; return this; }

        public Builder setBodyTextViewId(int id) { binder.bodyTextViewId = id; return this; }

        public Builder setAdvertiserTextViewId(int id) { binder.advertiserTextViewId = id; return this; }

        public Builder setIconImageViewId(int id) { binder.iconImageViewId = id; return this; }

        public Builder setMediaContentViewGroupId(int id) { binder.mediaContentViewGroupId = id; return this; }

        public Builder setCallToActionButtonId(int id) { binder.callToActionButtonId = id; return this; }

        public MaxNativeAdViewBinder build() { return binder; }
    }
}
