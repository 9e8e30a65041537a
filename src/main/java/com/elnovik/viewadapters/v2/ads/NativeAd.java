/*
 * Wraps one native ad request made through a Google Mobile Ads banner. load builds a fresh AdView
 * and sends the ad type as custom-event extras. When Google Mobile Ads reports success, adListener
 * searches the AdView's view tree for the NativeAdCarrier the custom event returned. It then tells
 * the owner's NativeAdListener whether a usable provider came back. The carrier and the destroyed
 * flag together decide isLoaded, which NativeAdItem and NativeAdsManager rely on. After the ad is
 * bound, recordImpression marks it as seen, which makes it recyclable.
 */
package com.elnovik.viewadapters.v2.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.elnovik.nfa.Network;
import com.elnovik.utilities.LogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;

/**
 * One native ad, loaded as a Google Mobile Ads banner whose mediation runs a native custom event.
 * The custom event hands back a NativeAdCarrier; its provider binds the ad into a list row.
 */
public class NativeAd {
    private final Context context;
    private AdView adView;
    private NativeAdCarrier carrier;
    private Network network;
    private NativeAdListener listener;
    private int adType;
    private boolean impressionRecorded;
    private boolean destroyed;

    /** Told by Google Mobile Ads how the request went. */
    public final AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // The carrier is looked up only if none was set through setAdView, and only while the
            // AdView still exists; after destroy, adView is null and nothing is searched.
            if (carrier == null && adView != null) {
                carrier = findCarrier(adView);
            }
            if (listener != null) {
                // A load that Google Mobile Ads calls a success still counts as a failure unless a
                // carrier with a provider was found. For example, a carrier whose provider is null
                // reaches onAdFailed with code 0.
                if (isLoaded()) {
                    listener.onAdLoaded(NativeAd.this);
                } else {
                    listener.onAdFailed(NativeAd.this, 0);
                }
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            LogUtils.LOG_MONETIZATION(NativeAdsManager.TAG, "Ad failed to load: %s", error);
            if (listener != null) {
                // The manager's listener removes the ad from its loading list and destroys it, so
                // a failed ad is never reused.
                listener.onAdFailed(NativeAd.this, error.getCode());
            }
        }
    };

    /** An ad shown through the manager's screen; the manager hears about it through its listener. */
    public NativeAd(Context context, NativeAdsManager adsManager) {
        this.context = context;
    }

    /** Requests an ad for the ad unit; the extras reach the custom event as its Bundle. */
    public void load(String adUnitId) {
        // Each call builds a new AdView and a new Network record, so adType must be set before
        // load for the extras to carry it.
        Bundle extras = new Bundle();
        extras.putInt("bundle_ad_type", adType);
        adView = new AdView(context);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(adListener);
        network = new Network("AdMob", new Network.CustomFields(adUnitId, adUnitId));
        // The extras are attached for CustomEventBanner, so the custom event reads
        // "bundle_ad_type" from its Bundle, as RealAdViewProvider.getAdType does.
        adView.loadAd(new AdRequest.Builder().addCustomEventExtrasBundle(CustomEventBanner.class, extras).build());
    }

    /**
     * Searches depth-first in child order and returns the first carrier found, or null when the
     * tree has none.
     */
    private static NativeAdCarrier findCarrier(View view) {
        if (view instanceof NativeAdCarrier) {
            return (NativeAdCarrier) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                NativeAdCarrier found = findCarrier(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public boolean isLoaded() {
        // Stays false after destroy even if a carrier and provider remain set, so a destroyed ad
        // is never bound again.
        return !destroyed && carrier != null && carrier.getRealAdProvider() != null;
    }

    /** An ad that has been seen may be replaced by a fresh one. */
    public boolean recyclable() {
        // Becomes true only through recordImpression, which NativeAdItem.bindView calls after
        // binding.
        return impressionRecorded;
    }

    void recordImpression() {
        impressionRecorded = true;
    }

    public boolean hasRecordedImpression() {
        return impressionRecorded;
    }

    public void pause() {
        // adView exists only between load and destroy, so pause and resume do nothing outside that
        // window.
        if (adView != null) adView.pause();
    }

    public void resume() {
        if (adView != null) adView.resume();
    }

    public void destroy() {
        // The flag is set before the view is torn down, so isLoaded turns false even when load was
        // never called.
        destroyed = true;
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public NativeAdCarrier.RealAdViewProvider getProvider() {
        // Null until a carrier is known. Callers such as NativeAdModel use it only after isLoaded
        // has confirmed a provider.
        return carrier == null ? null : carrier.getRealAdProvider();
    }

    public void setAdView(NativeAdCarrier carrier) {
        // Setting the carrier here means adListener.onAdLoaded skips its view-tree search.
        this.carrier = carrier;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getAdType() {
        return adType;
    }

    public interface NativeAdListener {
        void onAdLoaded(NativeAd ad);

        void onAdFailed(NativeAd ad, int errorCode);
    }
}
