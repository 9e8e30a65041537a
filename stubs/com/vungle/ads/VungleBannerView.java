// Stand-in: Vungle (Liftoff Monetize) SDK v7 banner view; it loads like any ad, and on screen records its impression.
package com.vungle.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class VungleBannerView extends FrameLayout {
    private final BaseAd ad;

    public VungleBannerView(Context context, String placementId, VungleAdSize adSize) {
        super(context);
        ad = new BaseAd(context, placementId, new AdConfig()) {};
    }

    /** On screen, a loaded banner records its impression. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad.loaded && ad.getAdListener() != null) ad.getAdListener().onAdImpression(ad);
    }

    public BaseAdListener getAdListener() { return ad.getAdListener(); }

    public void setAdListener(BaseAdListener adListener) { ad.setAdListener(adListener); }

    public void load() { ad.load(null); }

    public void load(String adm) { ad.load(adm); }

    public void finishAd() {
        if (ad.getAdListener() != null) ad.getAdListener().onAdEnd(ad);
    }
}
