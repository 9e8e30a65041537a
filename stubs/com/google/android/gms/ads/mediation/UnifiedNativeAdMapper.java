// Stand-in: Google Mobile Ads mediation API: a mediated native ad's assets and its tracking hooks (no-ops to override).
package com.google.android.gms.ads.mediation;

import android.view.View;
import com.google.android.gms.ads.formats.NativeAd;
import java.util.List;
import java.util.Map;

/**
 * Holds only headline, body, call to action, icon, images, media view and the two override flags;
 * the Google Mobile Ads class also carries advertiser, star rating, price, store and extras.
 */
public class UnifiedNativeAdMapper {
    private String headline;
    private String body;
    private String callToAction;
    private boolean overrideClickHandling;
    private boolean overrideImpressionRecording;
    private View mediaView;
    private NativeAd.Image icon;
    private List<NativeAd.Image> images;

    public void handleClick(View view) {
    }

    public void recordImpression() {
    }

    public void trackViews(View containerView, Map<String, View> clickableAssetViews, Map<String, View> nonClickableAssetViews) {
    }

    public String getHeadline() { return headline; }

    public void setHeadline(String headline) { this.headline = headline; }

    public String getBody() { return body; }

    public void setBody(String body) { this.body = body; }

    public String getCallToAction() { return callToAction; }

    public void setCallToAction(String callToAction) { this.callToAction = callToAction; }

    public boolean getOverrideClickHandling() { return overrideClickHandling; }

    public void setOverrideClickHandling(boolean overrideClickHandling) { this.overrideClickHandling = overrideClickHandling; }

    public boolean getOverrideImpressionRecording() { return overrideImpressionRecording; }

    public void setOverrideImpressionRecording(boolean overrideImpressionRecording) { this.overrideImpressionRecording = overrideImpressionRecording; }

    public View getMediaView() { return mediaView; }

    public void setMediaView(View mediaView) { this.mediaView = mediaView; }

    public NativeAd.Image getIcon() { return icon; }

    public void setIcon(NativeAd.Image icon) { this.icon = icon; }

    public List<NativeAd.Image> getImages() { return images; }

    public void setImages(List<NativeAd.Image> images) { this.images = images; }
}
