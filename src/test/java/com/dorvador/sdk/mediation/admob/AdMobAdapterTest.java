/*
 * Loads AdMob ads through PartnerJobs inside the instrumented sandbox and checks both the ad that
 * comes back and the events reported for it. The banner and empty-unit tests use PartnerJobs.load
 * and its Result, whose events list records listener callbacks in order. The app-open test builds
 * the loader itself so it can attach an app-open events listener that writes into that same list.
 */
package com.dorvador.sdk.mediation.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvador.sdk.mediation.AdError;
import com.dorvador.sdk.mediation.AdRequestConfiguration;
import com.dorvador.sdk.mediation.AppOpenAdEventsListener;
import com.dorvador.sdk.mediation.DorvaDorAdLoader;
import com.dorvador.sdk.mediation.MediationAppOpenAd;
import com.dorvador.sdk.mediation.MediationBannerAd;
import com.dorvador.sdk.mediation.PartnerJobs;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** AdMob banners through the waterfall, with the Google Mobile Ads stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = PartnerJobs.SANDBOX)
public class AdMobAdapterTest {

    @Test
    public void banner_loadsShowsAndReportsImpressionAndClick() throws Exception {
        // The error is checked first, so a failed load fails here with an assertion instead of on
        // the cast below.
        PartnerJobs.Result result = PartnerJobs.load("admob_banner_test");
        assertNull(result.error);
        View view = ((MediationBannerAd) result.ad).getView();
        assertTrue(view instanceof AdManagerAdView);
        // The banner's first child is a text view whose text carries the ad unit configured for
        // this test id and the requested size.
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

    /** A shown app open ad loads its next ad when closed, and that one's showing is reported too. */
    @Test
    public void appOpen_reportsTheShowingOfTheAdReloadedOnClose() throws Exception {
        // The loader is built by hand below rather than through PartnerJobs.load, so the SDK is
        // initialised here first.
        PartnerJobs.init();
        // Only onAppOpenAdLoaded is overridden, so the loaded ad lands in Result.ad, which is
        // where the await below looks for it.
        PartnerJobs.Result result = new PartnerJobs.Result() {
            @Override public void onAppOpenAdLoaded(MediationAppOpenAd ad) { this.ad = ad; }
        };
        DorvaDorAdLoader.Companion.builder().withAdsListener(result).withAppOpenAdEventsListener(new AppOpenAdEventsListener() {
            @Override public void onAdClosed() { result.events.add("close"); }
            @Override public void onAdOpened() { result.events.add("open"); }
            @Override public void onFailure(AdError adError) { result.events.add("failure"); }
            @Override public void onAdClicked() { result.events.add("click"); }
            @Override public void onAdImpression() { result.events.add("impression"); }
        }).build().loadAd(AdRequestConfiguration.Companion.builder(RuntimeEnvironment.getApplication(), "admob_app_open_test").build());
        // This returns on either an ad or an error; if only an error arrived, result.ad stays null
        // and the first showAd throws.
        PartnerJobs.await(() -> result.ad != null || result.error != null);
        MediationAppOpenAd ad = (MediationAppOpenAd) result.ad;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ad.showAd(activity);
        // The first show runs through to close asynchronously; waiting for close means the second
        // showAd comes after the reload that close triggers.
        PartnerJobs.await(() -> result.events.contains("close"));
        ad.showAd(activity);
        // Idles the main looper so that callbacks posted by the second show are delivered before
        // the list is compared.
        shadowOf(Looper.getMainLooper()).idle();
        // There are two full impression, open, close cycles: one for the first ad and one for the
        // ad reloaded on close, both reported to the same listener.
        assertEquals(Arrays.asList("impression", "open", "close", "impression", "open", "close"), result.events);
    }
}
