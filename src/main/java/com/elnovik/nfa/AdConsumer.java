/*
 * Contract between a screen area that shows native ads in slots and the manager that fills them.
 * The area reports its missing slots, takes ads, recycles them, and can swap a shown ad for a
 * better one.
 */
package com.elnovik.nfa;

import com.elnovik.viewadapters.v2.ads.NativeAd;
import com.elnovik.viewadapters.v2.ads.NativeAdItem;

import java.util.List;

/**
 * A place on screen that shows native ads in slots; a NativeAdsManager fills its missing slots.
 */
public interface AdConsumer {
    void consume(List<NativeAd> ads);

    void recycleAds();

    int missingAdsCount();

    List<NativeAdItem> getAds();

    void onDestroy();

    boolean improveAd(NativeAd ad);

    int canImproveAd(int bestPriority);

    boolean isVisible();

    String getTag();
}
