// Stand-in: Vungle (Liftoff Monetize) SDK v7 banner view; it loads like any ad and its listener gets the events.
package com.vungle.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class VungleBannerView extends FrameLayout {
    private final BaseAd ad;

    public VungleBannerView(Context context, String placementId, VungleAdSize adSize) {
        super(context);
        ad = new BaseAd(context, placementId, new AdConfig()) {
            @Override
            public void load(String adm) {
                super.load(adm);
                post(() -> { if (loaded && getAdListener() != null) getAdListener().onAdImpression(this); });
            }
        };
    }

    public BaseAdListener getAdListener() { return ad.getAdListener(); }

    public void setAdListener(BaseAdListener adListener) { ad.setAdListener(adListener); }

    public void load() { ad.load(null); }

    public void load(String adm) { ad.load(adm); }

    public void finishAd() {
        if (ad.getAdListener() != null) ad.getAdListener().onAdEnd(ad);
    }
}
