/*
 * Robolectric tests that run NativeAssetsAd against the server returned by StandInAds.start().
 * Every ad is made through Belbelix.build with one shared callback, which records into atomic
 * fields the loaded ads, the error as text, and whether an impression or click was reported. The
 * tests then poll those fields with StandInAds.await. The main test loads an ad, binds it to views
 * through AdLayout, and checks two things. First, an impression needs main-looper time and not
 * only wall time. Second, only a click after the impression opens RedirectActivity, with the
 * landing URL and trackers in the intent. The other tests cover icon loading, the error when no ad
 * comes back, and a fresh request on each reload.
 */
package com.belbelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NativeAssetsAdTest {

    /**
     * JUnit makes a new instance for each test method, so this initializer calls
     * StandInAds.start() once per test; server.requests holds request lines such as "GET /path"
     * that the assertions search.
     */
    private final StandInServer server = StandInAds.start();
    /**
     * setup() takes the activity through create, start and resume, so a content view set later can
     * be attached and laid out.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The callback writes these four fields and the await conditions read them; null or false
     * means the event has not happened yet, so a test that reuses one must reset it first.
     */
    private final AtomicReference<List<NativeAssets>> loaded = new AtomicReference<>();
    private final AtomicReference<String> error = new AtomicReference<>();
    private final AtomicBoolean impression = new AtomicBoolean();
    private final AtomicBoolean clicked = new AtomicBoolean();
    private final NativeAssetsAdCallback callback = new NativeAssetsAdCallback() {
        @Override
        public void onAdLoaded(NativeAssetsAd controller, List<NativeAssets> newAds) {
            loaded.set(newAds);
        }

        @Override
        public void onAdError(AdError adError) {
            // String.valueOf turns a null AdError into the text "null", so error becomes non-null
            // even when onAdError gets no object; the no-ad test depends on this.
            error.set(String.valueOf(adError));
        }

        @Override
        public void onAdImpression() {
            impression.set(true);
        }

        @Override
        public void onAdClicked() {
            clicked.set(true);
        }
    };

    /**
     * Gives every ad the same API key and the shared callback; only the ad unit id differs between
     * tests.
     */
    private NativeAssetsAd build(String adUnitId) {
        return Belbelix.build(activity, new NativeAssetsAd.Configuration.Builder()
                .setApiKey("test-key").setAdUnitId(adUnitId).setCallback(callback));
    }

    @Test
    public void loadsBindsCountsTheImpressionAndRedirectsTheClick() throws Exception {
        NativeAssetsAd ad = build("native-feed");
        ad.loadAd();
        StandInAds.await(() -> loaded.get() != null);
        NativeAssets asset = loaded.get().get(0);
        assertEquals(1, loaded.get().size());
        assertEquals("Sunrise Coffee", asset.getTitle());

        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        ImageView adChoices = new ImageView(activity);
        RelativeLayout media = new RelativeLayout(activity);
        Button cta = new Button(activity);
        container.addView(adChoices);
        container.addView(title);
        container.addView(media, new LinearLayout.LayoutParams(300, 150));
        container.addView(cta);
        activity.setContentView(container);
        // Runs the pending main-looper work so the container is attached and laid out before
        // binding; the impression check later depends on the views being on screen.
        shadowOf(Looper.getMainLooper()).idle();
        // Binding copies the asset's text into the given views: the title gets "Sunrise Coffee"
        // and the button gets "Order now", as the next asserts check.
        ad.bindView(new AdLayout.BuilderWithView(container).setTitle(title).setAdChoices(adChoices)
                .setMediaContainer(media).setCallToAction(cta).build(), asset);
        assertEquals("Sunrise Coffee", title.getText().toString());
        assertEquals("Order now", cta.getText().toString());

        // a click before the impression is not handled
        cta.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // 300 ms of real sleep, with the main looper not running, must not yet count an
        // impression; idleFor then moves the looper clock ahead by 1000 ms, which the test expects
        // to pass the minimum visible time.
        Thread.sleep(300);
        assertFalse("visible for less than the minimum time", impression.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Both the onAdImpression callback and the server's impression tracking request must
        // arrive before the await passes.
        StandInAds.await(() -> impression.get()
                && server.requests.contains("GET /belbelix/track/impression/coffee"));

        // Once the impression is counted, the same click now starts RedirectActivity; the shadow's
        // queue of started activities gives the intent to inspect.
        cta.performClick();
        Intent redirect = shadowOf(activity).getNextStartedActivity();
        assertEquals(RedirectActivity.class.getName(), redirect.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/belbelix/landing/coffee", redirect.getStringExtra(RedirectActivity.EXTRA_URL));
        // The click trackers travel as a serializable HashMap extra and must include a
        // "click_load" key.
        HashMap<?, ?> urlTrackers = (HashMap<?, ?>) redirect.getSerializableExtra(RedirectActivity.EXTRA_URL_TRACKERS);
        assertTrue(urlTrackers.containsKey("click_load"));
        assertTrue(clicked.get());
        StandInAds.await(() -> server.requests.contains("GET /belbelix/track/click/coffee"));
        // a second click while the redirect is open is not handled
        cta.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Starts RedirectActivity from the captured intent; it must not finish at once and must
        // show exactly one view whose content description is "RedirectLayout".
        Activity redirectActivity = Robolectric.buildActivity(RedirectActivity.class, redirect).setup().get();
        assertFalse(redirectActivity.isFinishing());
        ArrayList<View> webViews = new ArrayList<>();
        redirectActivity.getWindow().getDecorView().findViewsWithText(webViews, "RedirectLayout",
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, webViews.size());
    }

    @Test
    public void loadsTheIconIntoAViewNotYetInALayout() throws Exception {
        NativeAssetsAd ad = build("native-feed");
        ad.loadAd();
        StandInAds.await(() -> loaded.get() != null);
        ImageView icon = new ImageView(activity);
        ad.loadIcon(loaded.get().get(0), icon);
        StandInAds.await(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap() != null);
    }

    @Test
    public void reportsAnErrorWhenTheServerHasNoAd() throws Exception {
        build("sold-out").loadAd();
        StandInAds.await(() -> error.get() != null);
        // Together with String.valueOf above, "null" means onAdError was called with a null
        // AdError.
        assertEquals("null", error.get());
        assertNull(loaded.get());
    }

    @Test
    public void sendsANewRequestWhenLoadedAgainAfterAFailure() throws Exception {
        // The count is read first, so requests sent earlier to the same server do not count; each
        // of the two failed loads must send its own POST, giving exactly two more.
        long requestsBefore = StandInAds.count(server, "POST /belbelix/requests");
        NativeAssetsAd ad = build("sold-out");
        ad.loadAd();
        StandInAds.await(() -> error.get() != null);
        // Clears the first error so the next await waits for the second load's error instead of
        // passing at once.
        error.set(null);
        ad.loadAd();
        StandInAds.await(() -> error.get() != null);
        assertEquals(requestsBefore + 2, StandInAds.count(server, "POST /belbelix/requests"));
    }
}
