/*
 * Checks that a configuration block in ad responses updates the global DynamicConfiguration only
 * when its version differs from the one already applied. Three ad units answer with versions rc-1,
 * rc-1 again and rc-2. Settings are read per section: general for SDK-wide values, and the ad unit
 * id for per-unit ones.
 */
package com.belbelix.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigurationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a throwaway ad and blocks until it loads; the test relies on the response's
     * configuration being applied by then.
     */
    private void load(String adUnitId) throws InterruptedException {
        AtomicBoolean loaded = new AtomicBoolean();
        Belbelix.build(context, new NativeAssetsAd.Configuration.Builder().setApiKey("test-key").setAdUnitId(adUnitId)
                .setCallback(new NativeAssetsAdCallback() {
                    @Override
                    public void onAdLoaded(NativeAssetsAd controller, List<NativeAssets> newAds) {
                        loaded.set(true);
                    }
                })).loadAd();
        StandInAds.await(loaded::get);
    }

    private static int setting(String section, DynamicConfiguration.Settings setting) {
        return DynamicConfiguration.getIntFallbackToDefault(section, setting);
    }

    @Test
    public void appliesTheConfigurationBlockOnlyWhenItsVersionChanges() throws Exception {
        StandInAds.start();
        // Before any response, maxClicks reads 2.
        assertEquals(2, setting("general", DynamicConfiguration.Settings.maxClicks));

        load("remote-config-a");
        assertEquals("rc-1", DynamicConfiguration.getVersion());
        assertEquals(5, setting("general", DynamicConfiguration.Settings.maxClicks));
        assertEquals(80, setting("remote-config-a", DynamicConfiguration.Settings.visibilityPercentage));
        // A new NativeAssetsAd for the same unit builds its visibility conditions from that unit's
        // section, so it gets 80 too.
        assertEquals(80, new NativeAssetsAd(context, "test-key", "remote-config-a").createVisibilityConditions()
                .getMinVisibilityPercentage());

        // same version, other values: kept as they are
        load("remote-config-b");
        // Still 5: remote-config-b carries rc-1 again, so its values are ignored.
        assertEquals(5, setting("general", DynamicConfiguration.Settings.maxClicks));

        // a new version replaces the whole configuration
        load("remote-config-c");
        assertEquals("rc-2", DynamicConfiguration.getVersion());
        assertEquals(9, setting("general", DynamicConfiguration.Settings.maxClicks));
        // The 80 from rc-1 is gone and the section now reads 50, so the old block was not merged
        // into the new one.
        assertEquals(50, setting("remote-config-a", DynamicConfiguration.Settings.visibilityPercentage));
    }
}
