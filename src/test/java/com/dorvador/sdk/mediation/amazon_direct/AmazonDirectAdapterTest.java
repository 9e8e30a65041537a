/*
 * Loads Amazon direct ads through PartnerJobs and drives them as a user would, then compares the
 * events they report. The banner test first checks that init reports AMAZON_DIRECT as ready, then
 * attaches the banner to a live activity so it can be laid out and clicked. The interstitial test
 * only shows its ad.
 */
package com.dorvador.sdk.mediation.amazon_direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dorvador.sdk.mediation.AdapterStatus;
import com.dorvador.sdk.mediation.PartnerJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Amazon direct: APS bids rendered by APS itself, a banner priced by its price point and an interstitial. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = PartnerJobs.SANDBOX)
public class AmazonDirectAdapterTest {

    @Test
    public void banner_rendersTheBidAndReportsImpressionAndClick() throws Exception {
        assertTrue(PartnerJobs.init().contains(new AdapterStatus("AMAZON_DIRECT", true)));
        PartnerJobs.Result result = PartnerJobs.load("amazon_direct_banner_test");
        AmazonDirectBannerAd ad = (AmazonDirectBannerAd) result.ad;
        assertEquals(1.5, ad.getECPM(), 0.0);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The impression must come before the click, so the view is attached to a shown activity
        // and the looper is idled before clicking.
        activity.setContentView(ad.getView());
        shadowOf(Looper.getMainLooper()).idle();
        // The click goes to the banner's first child, not to the view that getView returns.
        View dtbAdView = ((ViewGroup) ad.getView()).getChildAt(0);
        dtbAdView.performClick();
        assertEquals(Arrays.asList("impression", "click"), result.events);
    }

    @Test
    public void interstitial_showsAndReportsItsImpression() throws Exception {
        PartnerJobs.Result result = PartnerJobs.load("amazon_direct_interstitial_test");
        assertTrue("no ad: " + result.error, result.ad instanceof AmazonDirectInterstitialAd);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((AmazonDirectInterstitialAd) result.ad).showAd(activity);
        // Only an impression is expected from showing; no close is reported here.
        assertEquals(Arrays.asList("impression"), result.events);
    }
}
