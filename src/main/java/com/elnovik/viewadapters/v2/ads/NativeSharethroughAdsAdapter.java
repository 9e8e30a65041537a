/*
 * Implements the Sharethrough custom event as a Google Mobile Ads banner. On its first request it
 * attaches a SharethroughHelper, chosen by the screen's NativeAdsManager for the requested ad
 * type. The helper is shared through a static weak map, so every request for the same manager
 * reuses one helper while that helper is still held. The base adapter then serves the request
 * using the helper returned by getSharethroughHelper.
 */
package com.elnovik.viewadapters.v2.ads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnovik.nfa.Network;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The Sharethrough custom event. Google Mobile Ads creates it by its no-argument constructor; its
 * first request for a screen's ads manager starts that manager's SharethroughHelper, which hands
 * out ready ads to later requests and pushes the ads it fetches to the manager.
 */
public class NativeSharethroughAdsAdapter extends NativeSharethroughBaseAdsAdapter {
    /**
     * Neither the key nor the helper is held strongly. An entry drops once its manager is
     * collected, and a helper is reused only while something else still holds it.
     */
    private static final Map<NativeAdsManager, WeakReference<SharethroughHelper>> helpers = new WeakHashMap<>();
    private SharethroughHelper sharethroughHelper;

    public NativeSharethroughAdsAdapter() {
        // Google Mobile Ads builds the event through this constructor, so the helper starts null
        // and is resolved in requestBannerAd.
        this(null, null);
    }

    public NativeSharethroughAdsAdapter(Network network, SharethroughHelper sharethroughHelper) {
        super(network);
        this.sharethroughHelper = sharethroughHelper;
    }

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter, AdSize adSize,
                                MediationAdRequest mediationAdRequest, Bundle bundle) {
        // A helper is resolved only once per adapter, and only when the server gave a parameter.
        // With an empty parameter the base class runs with a null helper.
        if (sharethroughHelper == null && !TextUtils.isEmpty(serverParameter)) {
            NativeAdsManager adsManager = findAdsManager(context, bundle);
            if (adsManager != null) {
                WeakReference<SharethroughHelper> helperRef = helpers.get(adsManager);
                sharethroughHelper = helperRef == null ? null : helperRef.get();
                if (sharethroughHelper == null) {
                    // The server parameter is passed to the helper and used twice in the Network's
                    // custom fields, just as NativeAd does with its ad unit id.
                    sharethroughHelper = new SharethroughHelper(context, serverParameter, adsManager,
                            new Network(getFlurryName(), new Network.CustomFields(serverParameter, serverParameter)));
                    helpers.put(adsManager, new WeakReference<>(sharethroughHelper));
                }
            }
        }
        // Runs whether or not a helper was found, so the base class must cope with a null helper.
        super.requestBannerAd(context, listener, serverParameter, adSize, mediationAdRequest, bundle);
    }

    /** The screen's manager of the requested ad type ("bundle_ad_type"). */
    private static NativeAdsManager findAdsManager(Context context, Bundle bundle) {
        // Only an Activity context that implements INativeAdActivity and returns a non-null list
        // can supply a manager.
        if (!(context instanceof NativeAdsManager.INativeAdActivity)
                || ((NativeAdsManager.INativeAdActivity) context).getManagers() == null) {
            return null;
        }
        // A missing Bundle or key gives 0, which matches a manager only if one was built for type
        // 0.
        int adType = bundle == null ? 0 : bundle.getInt("bundle_ad_type", 0);
        for (NativeAdsManager adsManager : ((NativeAdsManager.INativeAdActivity) context).getManagers()) {
            // The first manager of the matching type wins, so one type should have only one
            // manager on a screen.
            if (adsManager.getAdType() == adType) {
                return adsManager;
            }
        }
        return null;
    }

    @Override
    protected SharethroughHelper getSharethroughHelper() {
        return sharethroughHelper;
    }

    @Override
    protected String getFlurryName() {
        return "Sharethrough";
    }
}
