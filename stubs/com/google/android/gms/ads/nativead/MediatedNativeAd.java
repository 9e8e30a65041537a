// Stand-in: Google Mobile Ads native ad that a mediation adapter loaded, its assets taken from the adapter's mapper.
// Shown in a NativeAdView it hands the mapper the asset views to track and the media view to fill; unless the
// mapper overrides them, it records the impression and passes taps on the asset views to the mapper.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediatedNativeAd extends NativeAd {
    private final UnifiedNativeAdMapper mapper;

    public MediatedNativeAd(String adUnitId, UnifiedNativeAdMapper mapper) {
        super(adUnitId, null);
        this.mapper = mapper;
    }

    @Override public String getHeadline() { return mapper.getHeadline(); }

    @Override public String getBody() { return mapper.getBody(); }

    @Override public String getAdvertiser() { return null; }

    @Override public String getCallToAction() { return mapper.getCallToAction(); }

    @Override public Image getIcon() { return mapper.getIcon() == null ? null : new MappedImage(mapper.getIcon()); }

    @Override
    public List<Image> getImages() {
        List<Image> images = new ArrayList<>();
        if (mapper.getImages() != null) {
            for (com.google.android.gms.ads.formats.NativeAd.Image image : mapper.getImages()) images.add(new MappedImage(image));
        }
        return images;
    }

    @Override public Double getStarRating() { return null; }

    void trackViews(NativeAdView view) {
        Map<String, View> assetViews = new LinkedHashMap<>();
        String[] names = {"headline", "body", "icon", "call_to_action", "media"};
        View[] views = {view.getHeadlineView(), view.getBodyView(), view.getIconView(), view.getCallToActionView(), view.getMediaView()};
        for (int i = 0; i < names.length; i++) {
            if (views[i] != null) assetViews.put(names[i], views[i]);
        }
        if (view.getMediaView() != null && mapper.getMediaView() != null) view.getMediaView().addView(mapper.getMediaView());
        mapper.trackViews(view, assetViews, new HashMap<>());
        if (!mapper.getOverrideClickHandling()) {
            for (View assetView : assetViews.values()) assetView.setOnClickListener(mapper::handleClick);
        }
        if (!mapper.getOverrideImpressionRecording()) mapper.recordImpression();
    }

    private static class MappedImage extends Image {
        private final com.google.android.gms.ads.formats.NativeAd.Image image;

        MappedImage(com.google.android.gms.ads.formats.NativeAd.Image image) { this.image = image; }

        @Override public Drawable getDrawable() { return image.getDrawable(); }

        @Override public Uri getUri() { return image.getUri(); }

        @Override public double getScale() { return image.getScale(); }
    }
}
