package com.dorvador.sdk.mediation.liftoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvador.sdk.mediation.AdapterStatus;
import com.dorvador.sdk.mediation.MediationNativeAd;
import com.dorvador.sdk.mediation.PartnerJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The Liftoff adapter: Vungle starts with the partner's key, and a native ad loads through it. */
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
        ad.getMediaView().performClick();
        assertEquals(Arrays.asList("click"), result.events);
    }
}
