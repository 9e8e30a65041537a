/*
 * Loads an AppLovin interstitial through PartnerJobs twice. One copy is shown and one is destroyed
 * without being shown, and the events the listener recorded are compared in each case.
 */
package com.dorvador.sdk.mediation.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorvador.sdk.mediation.MediationInterstitialAd;
import com.dorvador.sdk.mediation.PartnerJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** AppLovin MAX interstitials through the waterfall, with the AppLovin stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = PartnerJobs.SANDBOX)
public class AppLovinAdapterTest {

    @Test
    public void interstitial_loadsShowsAndCloses() throws Exception {
        PartnerJobs.Result result = PartnerJobs.load("applovin_interstitial_test");
        assertTrue("no ad: " + result.error, result.ad instanceof AppLovinInterstitialAd);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((MediationInterstitialAd) result.ad).showAd(activity);
        // The events are compared right after showAd with no waiting, so the show must run through
        // to close synchronously in this sandbox.
        assertEquals(Arrays.asList("impression", "close"), result.events);
    }

    @Test
    public void interstitial_destroyedUnshownReportsNoClose() throws Exception {
        PartnerJobs.Result result = PartnerJobs.load("applovin_interstitial_test");
        ((MediationInterstitialAd) result.ad).destroy();
        assertTrue(result.events.isEmpty());
    }
}
