// Stand-in: Amazon Publisher Services (APS) SDK banner view rendering a bid: fetchAd loads it, on screen it fires the impression, a tap the click.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class DTBAdView extends FrameLayout {
    private DTBAdBannerListener listener;
    private boolean loaded;

    public DTBAdView(Context context, DTBAdBannerListener listener) {
        super(context);
        this.listener = listener;
        setOnClickListener(v -> { if (loaded && this.listener != null) this.listener.onAdClicked(this); });
    }

    /**
     * Draws nothing, where the real view renders the bid's ad creative.
     */
    public void fetchAd(String bidInfo) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (bidInfo == null || bidInfo.isEmpty()) {
                listener.onAdFailed(this);
            } else {
                loaded = true;
                listener.onAdLoaded(this);
                if (isAttachedToWindow()) listener.onImpressionFired(this);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && listener != null) listener.onImpressionFired(this);
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
