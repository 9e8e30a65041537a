// Stand-in: Google Mobile Ads native ad view: setting its ad records the impression and makes its asset views clickable
// (a mediated ad's mapper takes part, see MediatedNativeAd).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private MediaView mediaView;
    private View headlineView;
    private View bodyView;
    private View iconView;
    private View callToActionView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public MediaView getMediaView() { return mediaView; }

    public void setMediaView(MediaView mediaView) { this.mediaView = mediaView; }

    public View getHeadlineView() { return headlineView; }

    public void setHeadlineView(View headlineView) { this.headlineView = headlineView; }

    public View getBodyView() { return bodyView; }

    public void setBodyView(View bodyView) { this.bodyView = bodyView; }

    public View getIconView() { return iconView; }

    public void setIconView(View iconView) { this.iconView = iconView; }

    public View getCallToActionView() { return callToActionView; }

    public void setCallToActionView(View callToActionView) { this.callToActionView = callToActionView; }

    public NativeAd getNativeAd() { return nativeAd; }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        if (nativeAd instanceof MediatedNativeAd) {
            ((MediatedNativeAd) nativeAd).trackViews(this);
            return;
        }
        for (View v : new View[] {headlineView, bodyView, iconView, callToActionView, mediaView}) {
            if (v != null) v.setOnClickListener(x -> nativeAd.performClick());
        }
        // This stub records the impression as soon as the ad is set, while the SDK records it once
        // the ad view is shown on screen.
        nativeAd.recordImpression();
    }
}
