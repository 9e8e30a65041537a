/*
 * Wraps an HADInterstitialAd as an interstitial item. The constructor builds the ad for the
 * network's placement ID and registers this object as its listener. requestAd starts a load, and
 * the load callbacks report the result to the owning InterstitialLoader. A successful load keeps
 * the returned Ad so that showAd can display it and record an impression on the cap limiter.
 * destroy detaches the listener and drops the loader and ad references.
 */
package com.elnovik.nfa.interstitial.adapters;

import android.content.Context;

import com.selvanex.lib.sdk.interstitialads.Ad;
import com.selvanex.lib.sdk.interstitialads.HADInterstitialAd;
import com.selvanex.lib.sdk.interstitialads.InterstitialAdListener;
import com.elnovik.nfa.Network;
import com.elnovik.nfa.interstitial.InterstitialLoader;

public class InterstitialHyperAdapter extends InterstitialItem<HADInterstitialAd> implements InterstitialAdListener {
    /**
     * The Ad delivered by onAdLoaded. It stays null until a load succeeds, and showAd checks it
     * for that reason.
     */
    private Ad interstitialAd;

    public InterstitialHyperAdapter(Context context, InterstitialLoader loader, Network network) {
        super(loader, network);
        ad = new HADInterstitialAd(context, network.getCustomFields().getPlacementID());
        ad.setAdListener(this);
    }

    @Override
    public void onError(Ad ad, String s) {
        // The error text is ignored; the loader only learns that this item failed, and no loaded
        // Ad is kept.
        mLoader.onAdRequestFailed(this);
    }

    @Override
    public void onInterstitialDisplayed() {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void requestAd() {
        ad.loadAd();
    }


    @Override
    public boolean showAd() {
        // Both the HAD wrapper and a loaded Ad are required. Before onAdLoaded or after destroy,
        // this returns false and leaves the cap limiter untouched.
        if (ad != null && interstitialAd != null) {
            HADInterstitialAd.show(interstitialAd);
            mNetworkCapLimiter.recordImpression();
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        if (ad != null) {
            ad.setAdListener(null);
            mLoader = null;
            interstitialAd = null;
        }
        // The wrapper is nulled in every case, so any later showAd call returns false.
        ad = null;
    }

    @Override
    public void stop() {
    }

    @Override
    public void start() {
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The Ad is stored before the loader is told, so showAd already succeeds if the loader
        // shows the ad from inside this callback.
        interstitialAd = ad;
        mLoader.onAdRequestLoaded(this);
    }
}
