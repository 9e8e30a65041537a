// Stand-in: Vungle (Liftoff Monetize) SDK v7 native ad; its assets are built from the placement id.
package com.vungle.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.vungle.ads.internal.ui.view.MediaView;
import java.util.List;

public class NativeAd extends BaseAd {
    public NativeAd(Context context, String placementId) {
        super(context, placementId, new AdConfig());
    }

    public String getAdTitle() { return loaded ? "Title " + placementId : null; }

    public String getAdBodyText() { return loaded ? "Body " + placementId : null; }

    public String getAdCallToActionText() { return loaded ? "Install" : null; }

    public Double getAdStarRating() { return loaded ? 4.5 : null; }

    public String getAdSponsoredText() { return loaded ? "Sponsor " + placementId : null; }

    public String getAppIcon() { return loaded ? "https://ads.standin.example/" + placementId + "/icon.png" : null; }

    /** Clicks on the given views reach onAdClicked; the impression is recorded once the media view is on screen. */
    public void registerViewForInteraction(FrameLayout rootView, MediaView mediaView, ImageView iconImageView, List<View> clickableViews) {
        if (clickableViews != null) {
            for (View v : clickableViews) {
                v.setOnClickListener(x -> { if (getAdListener() != null) getAdListener().onAdClicked(this); });
            }
        }
        mediaView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (getAdListener() != null) getAdListener().onAdImpression(NativeAd.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {}
        });
    }

    /**
     * The empty body leaves the click listeners and the impression listener from
     * registerViewForInteraction in place, while the SDK detaches the ad from its views here.
     */
    public void unregisterView() {}
}
