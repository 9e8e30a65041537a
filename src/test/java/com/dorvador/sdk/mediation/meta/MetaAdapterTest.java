package com.dorvador.sdk.mediation.meta;

import static org.junit.Assert.assertTrue;

import com.dorvador.sdk.mediation.PartnerJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A waterfall whose first tier (AdMob, no ad unit) fails, so the Meta tier serves the banner. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = PartnerJobs.SANDBOX)
public class MetaAdapterTest {

    @Test
    public void banner_servedByTheNextTierWhenTheFirstFails() throws Exception {
        PartnerJobs.Result result = PartnerJobs.load("waterfall_test");
        assertTrue("no ad: " + result.error, result.ad instanceof MetaBannerAd);
    }
}
