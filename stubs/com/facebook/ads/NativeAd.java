// Stand-in: Meta Audience Network SDK native ad: registering its views logs the impression, and taps on them log clicks.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    /**
     * Impression logged at once, mediaView ignored; real SDK waits for visibility.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
        if (clickableViews != null) {
            for (View v : clickableViews) {
                v.setOnClickListener(x -> { if (listener != null) listener.onAdClicked(this); });
            }
        }
        if (listener != null) listener.onLoggingImpression(this);
    }
}
