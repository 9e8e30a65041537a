/*
 * Exercises the Liftoff adapter through PartnerJobs. Init must report LIFTOFF as ready, a native
 * ad's texts and a click on its media view are checked, and an app-open ad is shown twice. The
 * header-bidding tests use loadWithServer and compare which ad serves when the bid is above the
 * waterfall, below it, or missing.
 */
package com.dorvador.sdk.mediation.liftoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorvador.sdk.mediation.AdapterStatus;
import com.dorvador.sdk.mediation.MediationAppOpenAd;
import com.dorvador.sdk.mediation.MediationNativeAd;
import com.dorvador.sdk.mediation.PartnerJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The Liftoff adapter: Vungle starts with the partner's key, and a native ad loads through it; in
 * header bidding, the stand-in bidder's bid for the placement competes with a waterfall eCPM; and an
 * app-open ad, which plays once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = PartnerJobs.SANDBOX)
public class LiftoffAdapterTest {

    @Test
    public void initialisesAndLoadsANativeAd() throws Exception {
        assertTrue(PartnerJobs.init().contains(new AdapterStatus("LIFTOFF", true)));
        PartnerJobs.Result result = PartnerJobs.load("liftoff_native_test");
        MediationNativeAd ad = (MediationNativeAd) result.ad;
        assertEquals("Title liftoff_native_u", ad.getHeadLine());
        assertEquals("Body liftoff_native_u", ad.getBody());
        // Only the click is expected, since nothing here shows the ad.
        ad.getMediaView().performClick();
        assertEquals(Arrays.asList("click"), result.events);
    }

    @Test
    public void headerBidding_theHigherOfTheBidAndTheWaterfallServes() throws Exception {
        MediationNativeAd bid = (MediationNativeAd) PartnerJobs.loadWithServer("liftoff_bid_test").ad;
        assertEquals("Title liftoff_bid_native_u", bid.getHeadLine());
        // The winning bid's price, 2.5, becomes the served ad's eCPM.
        assertEquals(2.5, bid.getECPM(), 0.0);
        // Here the waterfall's 1.0 beats the bid, so AdMob's native ad serves instead of
        // Liftoff's.
        MediationNativeAd waterfall = (MediationNativeAd) PartnerJobs.loadWithServer("liftoff_low_bid_test").ad;
        assertEquals("Headline admob_native_u", waterfall.getHeadLine());
        assertEquals(1.0, waterfall.getECPM(), 0.0);
    }

    @Test
    public void headerBidding_aReplyWithoutABidFailsTheBidAndTheWaterfallServes() throws Exception {
        // A reply without a bid fails only the bid, not the load: the waterfall's AdMob native ad
        // still serves.
        PartnerJobs.Result result = PartnerJobs.loadWithServer("liftoff_no_bid_test");
        assertEquals("Headline admob_native_u", ((MediationNativeAd) result.ad).getHeadLine());
    }

    @Test
    public void appOpen_showingAnAdThatCannotPlayReportsAFailure() throws Exception {
        PartnerJobs.Result result = PartnerJobs.load("liftoff_app_open_test");
        MediationAppOpenAd ad = (MediationAppOpenAd) result.ad;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ad.showAd(activity);
        // The second show of the same ad must fail with code 107; both shows run back to back with
        // no wait between them.
        ad.showAd(activity);
        assertEquals(Arrays.asList("open", "impression", "close", "failure 107"), result.events);
    }
}
