/*
 * Loads Ad Manager ads through PartnerJobs and inspects both the ads and the requests behind them.
 * assertTargeting reads AdManagerAdRequest.loaded, which keeps a request per ad unit id, so it can
 * only run after that unit has loaded. The banner and custom-format tests check the key-values and
 * the impression and click events. The native test calls trackViews twice on one container. The
 * app-open test shows one ad twice and expects the second show to fail.
 */
package com.dorvador.sdk.mediation.gam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvador.sdk.mediation.AdapterStatus;
import com.dorvador.sdk.mediation.MediationAppOpenAd;
import com.dorvador.sdk.mediation.MediationBannerAd;
import com.dorvador.sdk.mediation.MediationNativeAd;
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd;
import com.dorvador.sdk.mediation.PartnerJobs;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Ad Manager (GAM) banners and native custom-format ads, whose requests carry the key-values of
 * the config's enabled targeting sets; a native ad, which wraps its container's first view; and an
 * interstitial in the app-open slot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = PartnerJobs.SANDBOX)
public class GAMAdapterTest {

    private static void assertTargeting(String adUnitId) {
        // A unit that was never loaded has no entry here, and the call on null throws.
        Map<String, List<String>> targeting = AdManagerAdRequest.loaded.get(adUnitId).getCustomTargeting();
        // The keys are compared as a list, so their order matters as well as their set; the
        // targeting map must keep insertion order.
        assertEquals(Arrays.asList("MANUFACTURER", "SDK", "VERSION", "MODEL", "ACT"), Arrays.asList(targeting.keySet().toArray()));
        assertEquals(Collections.singletonList("1.3.15"), targeting.get("VERSION"));
        // The request flow of the load: parallel.
        assertEquals(Collections.singletonList("1"), targeting.get("ACT"));
    }

    @Test
    public void banner_loadsWithTheTargetingAndReportsImpressionAndClick() throws Exception {
        assertTrue(PartnerJobs.init().contains(new AdapterStatus("GAM", true)));
        PartnerJobs.Result result = PartnerJobs.load("gam_banner_test");
        View view = ((MediationBannerAd) result.ad).getView();
        assertEquals("Ad gam_banner_u 320x50", ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString());
        assertTargeting("gam_banner_u");

        PartnerJobs.showAndClick(view);
        assertEquals(Arrays.asList("impression", "click"), result.events);
    }

    @Test
    public void nativeCustomFormat_loadsWithTheTargetingAndReportsImpressionAndClick() throws Exception {
        PartnerJobs.Result result = PartnerJobs.load("gam_custom_test");
        MediationNativeCustomFormatAd ad = (MediationNativeCustomFormatAd) result.ad;
        assertEquals("standin_format", ad.getCustomFormatId());
        assertEquals("Headline gam_custom_u", ad.getText("Headline").toString());
        assertTargeting("gam_custom_u");

        // recordImpression and performClick are called on the ad directly, and each must reach the
        // load's listener as exactly one event, in call order.
        ad.recordImpression();
        ad.performClick("Headline");
        assertEquals(Arrays.asList("impression", "click"), result.events);
    }

    @Test
    public void native_trackingTheSameContainerTwiceKeepsItsViewsInOrder() throws Exception {
        MediationNativeAd ad = (MediationNativeAd) PartnerJobs.load("gam_native_test").ad;
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        TextView headline = new TextView(RuntimeEnvironment.getApplication());
        TextView body = new TextView(RuntimeEnvironment.getApplication());
        container.addView(headline);
        container.addView(body);
        Map<String, View> assets = Collections.singletonMap("headline", headline);
        ad.trackViews(container, null, assets);
        // A second call with the same container must not wrap again: afterwards the container
        // still has two children, a wrapper holding the headline and then the body.
        ad.trackViews(container, null, assets);
        assertEquals(2, container.getChildCount());
        assertSame(headline, ((ViewGroup) container.getChildAt(0)).getChildAt(0));
        assertSame(body, container.getChildAt(1));
    }

    @Test
    public void unifiedAppOpen_aFailedShowReachesTheAppOpenListener() throws Exception {
        PartnerJobs.Result result = PartnerJobs.load("gam_aoi_test");
        MediationAppOpenAd ad = (MediationAppOpenAd) result.ad;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ad.showAd(activity);
        // Waits for the first show to close, so the second showAd meets an ad that has already
        // been shown.
        PartnerJobs.await(() -> result.events.contains("close"));
        ad.showAd(activity);
        // The first show reports open, impression and close; the second reports only a failure,
        // with code 1, to the app-open listener.
        assertEquals(Arrays.asList("open", "impression", "close", "failure 1"), result.events);
    }
}
