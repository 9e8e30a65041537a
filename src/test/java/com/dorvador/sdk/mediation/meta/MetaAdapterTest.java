/*
 * Loads Meta ads through PartnerJobs. A waterfall whose first tier fails must fall through to the
 * Meta banner, and a native ad must carry Meta's headline and report SDK.META as its source.
 */
package com.dorvador.sdk.mediation.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvador.sdk.mediation.MediationNativeAd;
import com.dorvador.sdk.mediation.PartnerJobs;
import com.dorvador.sdk.mediation.SDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A waterfall whose first tier (AdMob, no ad unit) fails, so the Meta tier serves the banner; and a
 * native ad, reported as Meta's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = PartnerJobs.SANDBOX)
public class MetaAdapterTest {

    @Test
    public void banner_servedByTheNextTierWhenTheFirstFails() throws Exception {
        PartnerJobs.Result result = PartnerJobs.load("waterfall_test");
        // The message includes the load error, so when the waterfall serves nothing the failure
        // shows why.
        assertTrue("no ad: " + result.error, result.ad instanceof MetaBannerAd);
    }

    @Test
    public void native_loadsAsMetasAd() throws Exception {
        MediationNativeAd ad = (MediationNativeAd) PartnerJobs.load("meta_native_test").ad;
        assertEquals("Title meta_native_u", ad.getHeadLine());
        assertEquals(SDK.META, ad.getSdk());
    }
}
