/*
 * Loads an Amazon banner through PartnerJobs and checks its price and view. The ad must be priced
 * at exactly 1.5, and its view must be the one loaded for the Ad Manager unit gam_banner_u rather
 * than for an Amazon unit.
 */
package com.dorvador.sdk.mediation.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvador.sdk.mediation.PartnerJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Amazon banners: the APS bid is rendered through Ad Manager, priced by the matching price point. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = PartnerJobs.SANDBOX)
public class AmazonAdapterTest {

    @Test
    public void banner_bidRendersThroughAdManagerWithItsPricePoint() throws Exception {
        PartnerJobs.Result result = PartnerJobs.load("amazon_banner_test");
        assertTrue("no ad: " + result.error, result.ad instanceof AmazonBannerAd);
        AmazonBannerAd ad = (AmazonBannerAd) result.ad;
        // A delta of 0.0 demands the exact price point, so any rounding in the price lookup fails
        // this.
        assertEquals(1.5, ad.getECPM(), 0.0);
        assertEquals("Ad gam_banner_u 320x50", ((TextView) ((ViewGroup) ad.getView()).getChildAt(0)).getText().toString());
    }
}
