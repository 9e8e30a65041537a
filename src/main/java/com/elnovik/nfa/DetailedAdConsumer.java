/*
 * Manages the single native ad slot of a detail screen. The slot is made in the constructor;
 * consume puts the first offered ad into it and tells the adapter, and missingAdsCount keeps
 * asking for one ad until the assigned ad reports it is loaded. This consumer never replaces an ad
 * with a better one.
 */
package com.elnovik.nfa;

import androidx.recyclerview.widget.RecyclerView;

import com.elnovik.utilities.LogUtils;
import com.elnovik.viewadapters.v2.ads.AdAdapter;
import com.elnovik.viewadapters.v2.ads.NativeAd;
import com.elnovik.viewadapters.v2.ads.NativeAdItem;
import com.elnovik.viewadapters.v2.ads.NativeAdsManager;

import java.util.ArrayList;
import java.util.List;

public class DetailedAdConsumer implements AdConsumer {

    private static final String TAG = DetailedAdConsumer.class.getCanonicalName();
    NativeAdItem ad;
    RecyclerView recyclerView;
    private NativeAdsManager adsManager;
    private boolean isVisible;
    private AdAdapter adapter;

    public DetailedAdConsumer(NativeAdsManager adsManager) {
        this(adsManager, null);
    }

    public DetailedAdConsumer(NativeAdsManager adsManager, RecyclerView recyclerView) {
        this.adsManager = adsManager;
        this.recyclerView = recyclerView;
        // The slot sits at position 1 and exists for the whole life of the consumer, so ad is
        // never null here.
        this.ad = new NativeAdItem(adsManager, 1, 3);
    }

    @Override
    public void consume(List<NativeAd> newAds) {
        // Only the first offered ad is used and the rest are ignored; assignAd is called even when
        // the slot already holds an ad.
        if (newAds != null) {
            if (!newAds.isEmpty()) {
                ad.assignAd(newAds.get(0));
                LogUtils.LOGI(TAG, "Consumed ad");
                if (adapter != null) {
                    adapter.onAdConsumed(ad);
                }
            }
        }
    }

    @Override
    public void recycleAds() {
        if (ad.getAssignedAd() != null) {
            if (ad.getAssignedAd().recyclable()) {
                ad.recycle();
            }
        }
    }

    @Override
    public int missingAdsCount() {
        // Reports 1 while an assigned ad is still loading, so the manager can keep offering ads
        // until one is loaded.
        return ad.getAssignedAd() != null && ad.getAssignedAd().isLoaded() ? 0 : 1;
    }

    @Override
    public List<NativeAdItem> getAds() {
        // A new single-item list is built on every call, so changes to the list do not reach this
        // consumer; only the shared item does.
        ArrayList<NativeAdItem> ads = new ArrayList<>();
        ads.add(ad);
        return ads;
    }

    public NativeAdItem getAd() {
        return ad;
    }

    @Override
    public void onDestroy() {
        // The slot itself stays after this, and consume skips the adapter callback because the
        // adapter is now null.
        if (ad.getAssignedAd() != null) {
            ad.getAssignedAd().destroy();
        }
        adapter = null;
    }

    @Override
    public boolean improveAd(NativeAd ad) {
        return false;
    }

    @Override
    public int canImproveAd(int bestPriority) {
        return -1;
    }


    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    @Override
    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public String getTag() {
        return "DetailedView";
    }

    public boolean isLoaded() {
        return ad != null && ad.getAssignedAd() != null && ad.getAssignedAd().isLoaded();
    }

    public NativeAdsManager getAdsManager() {
        return adsManager;
    }

    public void setAdapter(AdAdapter adapter) {
        this.adapter = adapter;
    }
}
