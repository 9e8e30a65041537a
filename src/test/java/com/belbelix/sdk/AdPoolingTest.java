/*
 * Checks that native ads from one request are pooled per ad unit and served again without a new
 * request until the pool's timeout passes. It counts POST requests to the server before and after
 * each load and compares the ids of the ads delivered.
 */
package com.belbelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdPoolingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a fresh NativeAssetsAd on each call, so any reuse seen across calls comes from state
     * shared beyond one instance. Blocks until the callback has stored the ids, then returns them.
     */
    private List<String> load(int count) throws InterruptedException {
        // AtomicReference so that the ids set in the callback are visible to the polling in await.
        AtomicReference<List<String>> ids = new AtomicReference<>();
        NativeAssetsAd ad = Belbelix.build(context, new NativeAssetsAd.Configuration.Builder().setApiKey("test-key")
                .setAdUnitId("pool-feed").setCallback(new NativeAssetsAdCallback() {
                    @Override
                    public void onAdLoaded(NativeAssetsAd controller, List<NativeAssets> newAds) {
                        List<String> loaded = new ArrayList<>();
                        for (NativeAssets asset : newAds) {
                            loaded.add(asset.getId());
                        }
                        ids.set(loaded);
                    }
                }));
        ad.loadAds(count);
        StandInAds.await(() -> ids.get() != null);
        return ids.get();
    }

    @Test
    public void servesLeftoverAdsFromThePoolUntilTheyTimeOut() throws Exception {
        StandInServer server = StandInAds.start();
        // Counts are compared with this starting value, so requests already made on the same
        // server don't affect the test.
        long requestsBefore = StandInAds.count(server, "POST /belbelix/requests");

        List<String> first = load(3);
        assertEquals(3, first.size());
        assertEquals(requestsBefore + 1, StandInAds.count(server, "POST /belbelix/requests"));

        // within the pool timeout (2 s for this placement): the same ads, without a request
        assertEquals(new HashSet<>(first), new HashSet<>(load(1)));
        // Still one request in all, so the second load was answered from the pool.
        assertEquals(requestsBefore + 1, StandInAds.count(server, "POST /belbelix/requests"));

        // past it: a new request, with new ads
        Thread.sleep(2100);
        // The 2100 ms sleep passes the pool timeout with 100 ms to spare, so this load has to ask
        // the server again.
        List<String> later = load(1);
        assertEquals(requestsBefore + 2, StandInAds.count(server, "POST /belbelix/requests"));
        assertEquals(1, later.size());
        // The new ad must not be one of the first three.
        assertFalse(first.contains(later.get(0)));
    }
}
