// Stand-in: Google Mobile Ads native ad, its assets built from the ad unit id. Shown in a NativeAdView it records its
// impression, and taps on its asset views are clicks; both reach the loader's AdListener.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import com.google.android.gms.ads.AdListener;
import java.util.Collections;
import java.util.List;

public class NativeAd {
    private final String adUnitId;
    private AdListener adListener;

    public NativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    /**
     * Text assets in this stub are built from the ad unit id, and the call to action and star
     * rating are fixed, unlike the Google Mobile Ads SDK, whose native ad returns the served
     * assets.
     */
    public String getHeadline() { return "Headline " + adUnitId; }

    public String getBody() { return "Body " + adUnitId; }

    public String getAdvertiser() { return "Advertiser " + adUnitId; }

    public String getCallToAction() { return "Open"; }

    public Image getIcon() { return new StandInImage(adUnitId, "icon"); }

    public List<Image> getImages() { return Collections.singletonList(new StandInImage(adUnitId, "image")); }

    public Double getStarRating() { return 4.0; }

    public void destroy() { adListener = null; }

    void recordImpression() { if (adListener != null) adListener.onAdImpression(); }

    void performClick() {
        if (adListener != null) {
            adListener.onAdClicked();
            adListener.onAdOpened();
        }
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();

        public abstract double getScale();
    }

    static class StandInImage extends Image {
        private final Uri uri;

        StandInImage(String adUnitId, String name) {
            uri = Uri.parse("https://ads.standin.example/" + Uri.encode(adUnitId) + "/" + name + ".png");
        }

        @Override
        public Drawable getDrawable() { return new ColorDrawable(0xFF3F51B5); }

        @Override
        public Uri getUri() { return uri; }

        @Override
        public double getScale() { return 1.0; }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
