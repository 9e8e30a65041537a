// Stand-in: Google Mobile Ads native ad of a custom format; its text and image assets are built from the ad unit and the
// format id. recordImpression and performClick reach the loader's AdListener (a click also the click listener).
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;
import java.util.Arrays;
import java.util.List;

public class NativeCustomFormatAd {
    private final String adUnitId;
    private final String customFormatId;
    private final AdListener adListener;
    private final OnCustomClickListener clickListener;

    public NativeCustomFormatAd(String adUnitId, String customFormatId, AdListener adListener, OnCustomClickListener clickListener) {
        this.adUnitId = adUnitId;
        this.customFormatId = customFormatId;
        this.adListener = adListener;
        this.clickListener = clickListener;
    }

    /**
     * Asset names, texts and the image are fixed in this stub, built from the ad unit and format
     * ids, unlike the SDK, whose assets come from the served ad.
     */
    public List<String> getAvailableAssetNames() { return Arrays.asList("Headline", "Body", "Image"); }

    public String getCustomFormatId() { return customFormatId; }

    public DisplayOpenMeasurement getDisplayOpenMeasurement() { return null; }

    public NativeAd.Image getImage(String assetName) {
        return "Image".equals(assetName) ? new NativeAd.StandInImage(adUnitId, customFormatId) : null;
    }

    public MediaContent getMediaContent() { return null; }

    public CharSequence getText(String assetName) {
        return "Headline".equals(assetName) || "Body".equals(assetName) ? assetName + " " + adUnitId : null;
    }

    public void performClick(String assetName) {
        if (adListener != null) adListener.onAdClicked();
        if (clickListener != null) clickListener.onCustomClick(this, assetName);
    }

    public void recordImpression() {
        if (adListener != null) adListener.onAdImpression();
    }

    public void destroy() {}

    public interface DisplayOpenMeasurement {
    }

    public interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
    }

    public interface OnCustomClickListener {
        void onCustomClick(NativeCustomFormatAd ad, String assetName);
    }
}
