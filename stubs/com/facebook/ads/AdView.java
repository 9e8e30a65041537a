// Stand-in: Meta Audience Network SDK banner view: loads by placement id; on screen it logs its impression, a tap its click.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final AdBase<AdListener> ad;

    /**
     * The size is ignored here; the real Audience Network banner uses it for its height.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        ad = new AdBase<AdListener>(placementId) {};
        setOnClickListener(v -> { if (ad.loaded && ad.listener != null) ad.listener.onAdClicked(this); });
    }

    @Override
    public String getPlacementId() { return ad.placementId; }

    public LoadAdConfig.Builder<AdListener> buildLoadAdConfig() { return ad.buildLoadAdConfig(); }

    public void loadAd(LoadAdConfig<AdListener> config) { ad.loadAd(config); }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad.loaded && ad.listener != null) ad.listener.onLoggingImpression(this);
    }

    public void destroy() { ad.destroy(); }
}
