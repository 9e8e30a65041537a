/*
 * Runs one interstitial through its whole life inside a Robolectric activity: load, show,
 * impression, click and close, then a second load-and-show that is closed by its Close button.
 * Callback counts are kept in atomic counters, and the shown ad is found in the activity's window
 * by its content description. Tracker requests are confirmed by waiting until the server has
 * recorded them.
 */
package com.belbelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    /**
     * Its recorded requests are what the tracker checks wait on.
     */
    private final StandInServer server = StandInAds.start();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Atomic because the callbacks and the await polling may run on different threads.
     */
    private final AtomicInteger loaded = new AtomicInteger();
    private final AtomicInteger displayed = new AtomicInteger();
    private final AtomicInteger clicked = new AtomicInteger();
    private final AtomicInteger dismissed = new AtomicInteger();
    private final InterstitialAdCallback callback = new InterstitialAdCallback() {
        @Override
        public void onAdLoaded() {
            loaded.incrementAndGet();
        }

        @Override
        public void onAdDisplayed() {
            displayed.incrementAndGet();
        }

        @Override
        public void onAdClicked() {
            clicked.incrementAndGet();
        }

        @Override
        public void onAdDismissed() {
            dismissed.incrementAndGet();
        }
    };

    /**
     * Searches the decor view's descendants for the interstitial's content description; null means
     * nothing is shown.
     */
    private View shownAd() {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "InterstitialDynamicLayout",
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    private static TextView withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match; throws IndexOutOfBoundsException if no view has the text, or
        // ClassCastException if the match isn't a TextView.
        return (TextView) found.get(0);
    }

    @Test
    public void showsOverTheActivityCountsTheImpressionRedirectsTheClickAndCloses() throws Exception {
        InterstitialAd ad = Belbelix.build(activity, new InterstitialAd.Configuration.Builder()
                .setApiKey("test-key").setAdUnitId("interstitial").setCallback(callback));
        // Not ready before loadAd. After the load callback it is ready, yet nothing is shown until
        // showAd.
        assertFalse(ad.isReady());
        ad.loadAd();
        StandInAds.await(() -> loaded.get() == 1);
        assertTrue(ad.isReady());
        assertNull("a load alone shows nothing", shownAd());

        assertTrue(ad.showAd());
        View shown = shownAd();
        // The ad's view is added straight to the window's decor view, over the activity's content.
        assertEquals(activity.getWindow().getDecorView(), shown.getParent());
        assertEquals(1, displayed.get());
        assertEquals("Harbour Ferry", withText(shown, "Harbour Ferry").getText().toString());
        // The main looper runs, real time passes and the looper clock moves 1000 ms ahead, so the
        // impression can be counted and its tracker request sent.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        StandInAds.await(() -> server.requests.contains("GET /belbelix/track/impression/ferry"));

        withText(shown, "Book a seat").performClick();
        // The landing URL reaches RedirectActivity as an extra; the ad doesn't open it itself.
        Intent redirect = shadowOf(activity).getNextStartedActivity();
        assertEquals(RedirectActivity.class.getName(), redirect.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/belbelix/landing/ferry", redirect.getStringExtra(RedirectActivity.EXTRA_URL));
        assertEquals(1, clicked.get());
        StandInAds.await(() -> server.requests.contains("GET /belbelix/track/click/ferry"));
        // a click also closes the interstitial
        assertNull(shownAd());
        assertEquals(1, dismissed.get());

        // Loads and shows in one call, so the second display needs no showAd.
        ad.loadAndShowAd();
        StandInAds.await(() -> displayed.get() == 2);
        withText(shownAd(), "Close").performClick();
        assertNull(shownAd());
        assertEquals(2, dismissed.get());
        // A single child left on the decor view means the closed interstitial removed its view
        // rather than hiding it.
        assertEquals(1, ((ViewGroup) activity.getWindow().getDecorView()).getChildCount());
    }
}
