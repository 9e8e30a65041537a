/*
 * Owns one Sharethrough instance for a key and counts, in filledAdsCount, how many of its ready
 * ads have already been handed out. Banner adapters call handleListener to take one ad when the
 * ready count exceeds that counter; otherwise they are failed, and a new fetch starts no more than
 * once per 15 seconds. When the SDK reports new ads, each ad beyond the counter is pushed into the
 * NativeAdsManager as a NativeAd that wraps a carrier. onDestroy installs an empty status listener
 * and drops the instance.
 */
package com.elnovik.viewadapters.v2.ads;

import android.content.Context;
import android.os.Bundle;

import com.elnovik.nfa.Network;
import com.elnovik.utilities.DateTimeUtil;
import com.elnovik.utilities.LogUtils;
import com.sharethrough.sdk.STRSdkConfig;
import com.sharethrough.sdk.Sharethrough;

import java.util.concurrent.TimeUnit;

public class SharethroughHelper {
    private String TAG = getClass().getSimpleName();
    private Sharethrough sharethrough;
    /**
     * Counts ready ads already consumed by listeners or pushed to the manager. It is compared
     * against getNumberOfAdsReadyToShow and is never decreased here.
     */
    private int filledAdsCount;
    /**
     * Starts at 0, so the first handleListener call may fetch. The fetch at the end of the
     * constructor does not set it.
     */
    private long lastFetchTime;
    private final Network network;


    public SharethroughHelper(final Context context, String str_key, final NativeAdsManager adsManager, final Network network) {
        // The status listener is attached before fetchAds at the end of the constructor, so the
        // first newAdsToShow callback reaches it.
        sharethrough = new Sharethrough(new STRSdkConfig(context.getApplicationContext(), str_key));


        this.network = network;
        sharethrough.setOnStatusChangeListener(new Sharethrough.OnStatusChangeListener() {
            @Override
            public void newAdsToShow() {
                LogUtils.LOG_MONETIZATION(TAG, "newAdsToShow()");
                // i starts at the counter, and the counter grows by one per pass. For example,
                // with 2 filled and 5 ready, i takes the values 2, 3 and 4, three NativeAds are
                // created, and the counter ends at 5.
                for (int i = filledAdsCount; i < sharethrough.getNumberOfAdsReadyToShow(); i++) {
                    LogUtils.LOG_MONETIZATION(TAG, "Filling adsManager with new NativeAd");
                    filledAdsCount += 1;
                    Bundle bundle = new Bundle();
                    bundle.putInt("bundle_ad_type", adsManager.getAdType());
                    // The adapter is built only to reuse getNativeAdCarrier, which does not read
                    // the network, so a null network is passed.
                    NativeSharethroughAdsAdapter adsAdapter = new NativeSharethroughAdsAdapter(null, SharethroughHelper.this);
                    NativeAdCarrier adCarrier = adsAdapter.getNativeAdCarrier(context, sharethrough, bundle);
                    NativeAd nativeAd = new NativeAd(context, adsManager);
                    nativeAd.setAdView(adCarrier);
                    nativeAd.setNetwork(network);
                    nativeAd.setListener(adsManager.listener);
                    nativeAd.setAdType(adsManager.getAdType());
                    // Fires the load callback directly, so the manager treats the pushed ad as
                    // loaded.
                    nativeAd.adListener.onAdLoaded();

                }
            }

            @Override
            public void noAdsToShow() {
                LogUtils.LOG_MONETIZATION(TAG, "noAdsToShow()");
            }
        });
        sharethrough.fetchAds();
    }

    public void handleListener(SharethroughAdListener sharethroughAdListener) {
        if (sharethrough == null) {
            LogUtils.LOG_MONETIZATION(TAG, "Sharethrough is null!");
        } else {
            // hasAds is evaluated again after fillListener because filling consumes one ad. As a
            // result, taking the last ready ad can also trigger a fetch.
            if (hasAds()) {
                fillListener(sharethroughAdListener);
            } else {
                LogUtils.LOG_MONETIZATION(TAG, "onAdFailed called");
                sharethroughAdListener.onAdFailed();
            }
            // For example, if the last fetch was 10 s ago, no fetch happens; if it was 20 s ago, a
            // fetch starts and the timestamp is reset.
            if (!hasAds() && canFetchAds()) {
                LogUtils.LOG_MONETIZATION(TAG, "Fetching more ads");
                lastFetchTime = System.currentTimeMillis();
                sharethrough.fetchAds();
            }
        }

    }

    private boolean canFetchAds() {
        return DateTimeUtil.millisSince(lastFetchTime) > TimeUnit.SECONDS.toMillis(15);
    }

    private void fillListener(SharethroughAdListener sharethroughAdListener) {
        filledAdsCount += 1;
        LogUtils.LOG_MONETIZATION(TAG, "onAdLoaded called with fillAdsCount %d", filledAdsCount);
        sharethroughAdListener.onAdLoaded(sharethrough);
    }

    public Sharethrough getSharethrough() {
        return sharethrough;
    }

    public void onDestroy() {
        sharethrough.setOnStatusChangeListener(new Sharethrough.OnStatusChangeListener() {
            @Override
            public void newAdsToShow() {

            }

            @Override
            public void noAdsToShow() {

            }
        });

        sharethrough = null;
    }

    public boolean hasAds() {
        // For example, 3 ready ads and 2 filled leave 1, so the result is true; 3 ready and 3
        // filled gives false.
        return sharethrough.getNumberOfAdsReadyToShow() - filledAdsCount > 0;

    }

    public interface SharethroughAdListener {
        void onAdLoaded(Sharethrough sharethrough);

        void onAdFailed();
    }

}
