// Stand-in: AppLovin MAX SDK native ad; its assets are built from the ad unit id, and its clickable views report clicks.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.util.List;

public class MaxNativeAd {
    private final String adUnitId;
    private final View mediaView;
    private final Runnable onClick;

    MaxNativeAd(Context context, String adUnitId, Runnable onClick) {
        this.adUnitId = adUnitId;
        this.mediaView = new FrameLayout(context);
        this.onClick = onClick;
    }

    /**
     * Assets are fixed text built from the ad unit id; real MAX gives the served ad's assets.
     */
    public String getTitle() { return "Title " + adUnitId; }

    public String getBody() { return "Body " + adUnitId; }

    public String getCallToAction() { return "Install"; }

    public MaxNativeAdImage getIcon() { return new MaxNativeAdImage(image("icon")); }

    public MaxNativeAdImage getMainImage() { return new MaxNativeAdImage(image("main")); }

    public Double getStarRating() { return 4.5; }

    public View getMediaView() { return mediaView; }

    public boolean prepareForInteraction(List<View> clickableViews, ViewGroup container) {
        if (clickableViews != null) {
            for (View v : clickableViews) v.setOnClickListener(x -> onClick.run());
        }
        return true;
    }

    public void setNativeAdView(MaxNativeAdView view) {}

    private Uri image(String name) {
        return Uri.parse("https://ads.standin.example/" + adUnitId + "/" + name + ".png");
    }

    public static class MaxNativeAdImage {
        private final Uri uri;

        MaxNativeAdImage(Uri uri) { this.uri = uri; }

        public Uri getUri() { return uri; }
    }
}
