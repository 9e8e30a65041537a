package com.dorvador.sdk.mediation.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvador.sdk.mediation.MediationBannerAd;
import com.dorvador.sdk.mediation.PartnerJobs;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** AdMob banners through the waterfall, with the Google Mobile Ads stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = PartnerJobs.SANDBOX)
public class AdMobAdapterTest {

    @Test
    public void banner_loadsShowsAndReportsImpressionAndClick() throws Exception {
        PartnerJobs.Result result = PartnerJobs.load("admob_banner_test");
        assertNull(result.error);
        View view = ((MediationBannerAd) result.ad).getView();
        assertTrue(view instanceof AdManagerAdView);
        assertEquals("Ad admob_banner_u 320x50", ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString());

        PartnerJobs.showAndClick(view);
        assertEquals(Arrays.asList("impression", "click"), result.events);
    }

    @Test
    public void emptyAdUnitId_failsWithNoFill() throws Exception {
        PartnerJobs.Result result = PartnerJobs.load("admob_empty_unit_test");
        assertNull(result.ad);
        assertEquals(3, result.error.getErrorCode());
    }
}
