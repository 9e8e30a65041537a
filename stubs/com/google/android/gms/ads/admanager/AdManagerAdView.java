// Stand-in: Google Mobile Ads Ad Manager banner view. A load with an ad unit id fills the view with a creative of its
// first size on the main thread; on screen it records the impression, and a tap is a click. An empty id fails.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

public class AdManagerAdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private AdSize[] adSizes = new AdSize[0];
    private boolean loaded;

    public AdManagerAdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && adListener != null) {
                adListener.onAdClicked();
                adListener.onAdOpened();
            }
        });
    }

    public String getAdUnitId() { return adUnitId; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public AdListener getAdListener() { return adListener; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public AdSize[] getAdSizes() { return adSizes; }

    /**
     * Accepts an empty list, where the real view throws when given no ad size.
     */
    public void setAdSizes(AdSize... adSizes) { this.adSizes = adSizes; }

    private AdSize firstSize() { return adSizes.length > 0 ? adSizes[0] : null; }

    public void loadAd(AdRequest adRequest) {
        AdManagerAdRequest.recordLoad(adUnitId, adRequest);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid request: empty ad unit id.", "com.google.android.gms.ads"));
                return;
            }
            removeAllViews();
            // A plain text label stands in for the creative; nothing is fetched.
            TextView creative = new TextView(getContext());
            creative.setText("Ad " + adUnitId + (firstSize() == null ? "" : " " + firstSize()));
            creative.setGravity(Gravity.CENTER);
            addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            loaded = true;
            if (adListener != null) adListener.onAdLoaded();
            if (isAttachedToWindow() && adListener != null) adListener.onAdImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Counts an impression on attach alone, where the real SDK waits until the ad is visible.
        if (loaded && adListener != null) adListener.onAdImpression();
    }

    public void destroy() {
        loaded = false;
        adListener = null;
        removeAllViews();
    }
}
