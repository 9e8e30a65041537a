/*
 * Loads the detail screen for entry 1 with a mediation configuration that routes its native ad
 * slot to TitleEvent, then waits until the ad's title appears in the list. TitleEvent answers each
 * request with a carrier whose provider reports an item view type derived from the request extras
 * and binds the configured parameter as the title. The test then reads adapter position 1 and
 * checks it holds a loaded NativeAdItem inside a NativeAdModel of type 503. The configuration path
 * goes through the gma.mediation system property, which tearDown clears so no later test inherits
 * it.
 */
package com.elnovik;

import static com.elnovik.DetailedSoapboxActivityTest.settle;
import static com.elnovik.DetailedSoapboxActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnovik.viewadapters.v2.ads.NativeAdCarrier;
import com.elnovik.viewadapters.v2.ads.NativeAdItem;
import com.elnovik.viewadapters.v2.ads.NativeAdViewHolder;
import com.elnovik.viewadapters.v2.recyclermodels.NativeAdModel;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

/** The entry's ad row: the manager loads it through Google Mobile Ads mediation and the row shows once it loads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class NativeAdRowsTest {

    /** A custom event that answers with the server parameter as the ad's title and the ad type it was asked for. */
    public static class TitleEvent implements CustomEventBanner {
        /**
         * Reports the ad as loaded inside the request call itself, without waiting on any later
         * callback.
         */
        @Override
        public void requestBannerAd(Context context, CustomEventBannerListener listener, String parameter, AdSize size,
                                    MediationAdRequest request, Bundle extras) {
            NativeAdCarrier carrier = new NativeAdCarrier(context);
            carrier.setRealAdProvider(new NativeAdCarrier.RealAdViewProvider() {
                @Override
                public Object getRealNativeAd() {
                    return null;
                }

                @Override
                public String getProviderName() {
                    return "Test";
                }

                @Override
                public String priorityString() {
                    return null;
                }

                @Override
                public int getItemViewType() {
                    // The view type is 500 plus the ad type read from the request extras; the test
                    // expects 503, so the extras the detail slot sends give ad type 3.
                    return 500 + getAdType(extras);
                }

                @Override
                public void onBindViewHolder(int position, NativeAdViewHolder holder) {
                    // The extras' view changes run first, so the title set on the next line is
                    // never overwritten by them.
                    applyItemViewChanges(extras, holder);
                    holder.title.setText(parameter);
                }
            });
            listener.onAdLoaded(carrier);
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }
    }

    @After
    public void tearDown() {
        System.clearProperty("gma.mediation");
    }

    @Test
    public void entryAdRowShowsOnceItsAdLoads() throws Exception {
        // Started for the entry content the screen loads; the returned instance is not needed
        // here.
        StandInServer.start();
        File mediation = File.createTempFile("mediation", ".json");
        mediation.deleteOnExit();
        // One configuration entry, keyed by the slot's path, names TitleEvent by its binary name
        // with $ for the nested class; its parameter becomes the ad's title.
        Files.write(mediation.toPath(), ("{\"elnovik/native/detailed\": [{\"className\": \"com.elnovik.NativeAdRowsTest$TitleEvent\","
                + " \"parameter\": \"Rail passes for the summer\"}]}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("gma.mediation", mediation.getAbsolutePath());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailedSoapboxActivity.class)
                .putExtra("itemID", 1L).putExtra("bundle_sp_entry_type", 1);
        DetailedSoapboxActivity activity = Robolectric.buildActivity(DetailedSoapboxActivity.class, intent).setup().get();
        // Waits until the ad text is visible, which only happens after the load and the bind have
        // both run.
        settle(() -> texts(activity.recyclerView).contains("Rail passes for the summer"));

        assertTrue(texts(activity.recyclerView).toString(), texts(activity.recyclerView).contains("Rail passes for the summer"));
        // Position 0 is the entry header, so the ad row sits directly after it at position 1.
        NativeAdItem slot = (NativeAdItem) activity.adapter.getModelAt(1).getModel();
        assertTrue(slot.isLoaded());
        assertEquals(503, activity.adapter.getModelAt(1).getItemType());
        assertTrue(activity.adapter.getModelAt(1) instanceof NativeAdModel);
    }
}
