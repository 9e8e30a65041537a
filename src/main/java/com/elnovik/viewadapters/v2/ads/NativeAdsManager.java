/*
 * Keeps a list of ads in flight for one ad type and fills only the active, visible consumer.
 * fillConsumer computes how many ads are missing and starts that many NativeAd loads. Each load
 * reports back through listener, which removes the ad from loading and either hands it to the
 * consumer or destroys it. Lifecycle calls pause, resume or destroy the ads in flight. The flags
 * they set stop new requests, and onResume triggers a fresh fill.
 */
package com.elnovik.viewadapters.v2.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.elnovik.R;
import com.elnovik.nfa.AdConsumer;
import com.elnovik.utilities.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads native ads for the missing slots of its active consumer, one request per slot, and hands
 * each ad that loads to the consumer. Ad type 2 is for ads among comments, 3 for the ad under an
 * entry; each has its own ad unit.
 */
public class NativeAdsManager {
    public static final String TAG = "NativeAdsManager";

    private final Activity activity;
    private final int adType;
    /**
     * Ads requested but not yet loaded or failed; its size is subtracted from the consumer's needs
     * so the same gap is not requested twice.
     */
    private final List<NativeAd> loading = new ArrayList<>();
    private AdConsumer activeConsumer;
    private boolean canShowAds;
    private boolean paused;
    private boolean destroyed;

    public final NativeAd.NativeAdListener listener = new NativeAd.NativeAdListener() {
        @Override
        public void onAdLoaded(NativeAd ad) {
            // Removing the ad first keeps the loading count accurate, even when the ad is then
            // destroyed instead of consumed.
            loading.remove(ad);
            if (destroyed || activeConsumer == null) {
                // An ad that arrives after onDestroy, or while no consumer is set, is destroyed
                // rather than kept.
                ad.destroy();
                return;
            }
            LogUtils.LOG_MONETIZATION(TAG, "Ad loaded for %s", activeConsumer.getTag());
            activeConsumer.consume(Collections.singletonList(ad));
        }

        @Override
        public void onAdFailed(NativeAd ad, int errorCode) {
            loading.remove(ad);
            ad.destroy();
        }
    };

    public NativeAdsManager(Activity activity, int adType) {
        this.activity = activity;
        this.adType = adType;
    }

    public int getAdType() {
        return adType;
    }

    public void setActiveConsumer(AdConsumer consumer) {
        this.activeConsumer = consumer;
    }

    public void setCanShowAds(boolean canShowAds) {
        this.canShowAds = canShowAds;
    }

    /**
     * Requests as many ads as the consumer misses, less those already on their way. Nothing is
     * requested while ads may not show, while paused, or for a consumer that is not the active,
     * visible one.
     */
    public void fillConsumer(AdConsumer consumer) {
        if (!canShowAds || paused || destroyed || consumer == null || consumer != activeConsumer || !consumer.isVisible()) {
            return;
        }
        // Example: a consumer missing 3 ads while 1 is already loading gets 2 new requests. When
        // loading already covers the need, missing is zero or negative and the loop never runs.
        int missing = consumer.missingAdsCount() - loading.size();
        // Ad type 2 uses the comments ad unit; every other type uses the detailed unit.
        String adUnitId = activity.getString(adType == 2 ? R.string.native_ad_unit_comments : R.string.native_ad_unit_detailed);
        for (int i = 0; i < missing; i++) {
            NativeAd ad = new NativeAd(activity, this);
            ad.setAdType(adType);
            ad.setListener(listener);
            // The ad is added to loading before load starts, so a fill running later already
            // counts it.
            loading.add(ad);
            ad.load(adUnitId);
        }
    }

    /** A consumer added an ad slot: the active consumer is filled once the main thread is free. */
    public void onSlotAdded() {
        // Several slots added in one pass each post a fill, but each later fill subtracts the ads
        // the earlier ones put in loading.
        new Handler(Looper.getMainLooper()).post(() -> fillConsumer(activeConsumer));
    }

    public void onPause() {
        paused = true;
        // A copy is iterated, so a change to loading while the loop runs does not disturb it.
        for (NativeAd ad : new ArrayList<>(loading)) {
            ad.pause();
        }
    }

    public void onResume() {
        paused = false;
        for (NativeAd ad : new ArrayList<>(loading)) {
            ad.resume();
        }
        // Requests were skipped while paused, so the fill catches up once resumed.
        fillConsumer(activeConsumer);
    }

    public void onDestroy() {
        destroyed = true;
        for (NativeAd ad : new ArrayList<>(loading)) {
            ad.destroy();
        }
        // The list is cleared after the ads are destroyed, so no listener call can later find them
        // in it.
        loading.clear();
        if (activeConsumer != null) {
            activeConsumer.onDestroy();
        }
    }

    /** A screen that shows native ads, with the managers that fill it. */
    public interface INativeAdActivity {
        List<NativeAdsManager> getManagers();
    }
}
