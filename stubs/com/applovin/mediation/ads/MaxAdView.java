// Stand-in: AppLovin MAX SDK banner view: loads by ad unit id; shown on screen it reports its display, a tap its click.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private boolean loaded;

    /**
     * The format is ignored here, unlike real MAX, which sizes the banner by it.
     */
    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        setOnClickListener(v -> { if (loaded && listener != null) listener.onAdClicked(new MaxAd(adUnitId, null)); });
    }

    public void setListener(MaxAdViewAdListener listener) { this.listener = listener; }

    public void loadAd() {
        MaxAds.load(adUnitId, listener, () -> loaded = true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && listener != null) listener.onAdDisplayed(new MaxAd(adUnitId, null));
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
