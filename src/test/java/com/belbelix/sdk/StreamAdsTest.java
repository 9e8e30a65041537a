/*
 * Robolectric tests of the stream adapters, which mix ad rows into a user's list:
 * StreamAdRecyclerAdapter wraps a RecyclerView.Adapter and StreamAdBaseAdapter wraps a ListView
 * adapter. Each test builds the adapter through Belbelix.build with a start position and
 * frequency, then sets it on a list in the activity. It waits for onAdLoaded and for an ad row to
 * show its title. It then checks which rows hold user items and which hold ads, and how
 * getPosition maps a list position back to the user's item index. Two more tests cover
 * TemplateService fetching again for a new or expired URL, and a row inserted by the user's
 * adapter.
 */
package com.belbelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelix.sdk.template_service.TemplateService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BelbelixAdServer;
import standin.StandInServer;

/**
 * The h1500dp screen is tall enough that all rows up to child index 7 are laid out without
 * scrolling, so ListView child indexes equal adapter positions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class StreamAdsTest {

    /**
     * Runs once per test, as JUnit makes a new instance for each test method.
     */
    private final StandInServer server = StandInAds.start();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AtomicBoolean loaded = new AtomicBoolean();
    private final StreamAdCallback callback = new StreamAdCallback() {
        @Override
        public void onAdLoaded() {
            loaded.set(true);
        }
    };

    /**
     * Twenty user items, "item 0" to "item 19".
     */
    private static List<String> items() {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            items.add("item " + i);
        }
        return items;
    }

    // The user's own list: one TextView per item.
    private static RecyclerView.Adapter<RecyclerView.ViewHolder> textAdapter(List<String> items) {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps each
                // TextView.
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
    }

    /**
     * Depth-first search over the view tree; contentEquals compares against any CharSequence the
     * TextView holds, and a leaf that is not a TextView gives false.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void recyclerAdapterPutsAdsFromTheTemplateAtTheStartAndFrequency() throws Exception {
        List<String> items = items();
        RecyclerView.Adapter<RecyclerView.ViewHolder> userAdapter = textAdapter(items);
        // With start 1 and frequency 2, rows go item 0, ad, item 1, item 2, ad, item 3, and so on;
        // the asserts below check positions 0, 1, 2 and 4.
        StreamAdRecyclerAdapter adapter = Belbelix.build(activity, new StreamAdRecyclerAdapter.Configuration.Builder()
                .setApiKey("test-key").setAdUnitId("stream-template").setAdapter(userAdapter)
                .setStartPosition(1).setFrequency(2).setCallback(callback));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        StandInAds.await(loaded::get);
        StandInAds.await(() -> list.findViewHolderForAdapterPosition(1) != null
                && showsText(list.findViewHolderForAdapterPosition(1).itemView, "Sunrise Coffee"));

        // The template named by the ad response was requested from the server.
        assertTrue(server.requests.contains("GET /templates/stream-card"));
        assertEquals("item 0", ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        assertEquals("item 1", ((TextView) list.findViewHolderForAdapterPosition(2).itemView).getText().toString());
        assertTrue(showsText(list.findViewHolderForAdapterPosition(4).itemView, "City Bikes"));
        // Position 5 is the sixth row: item 0, ad, item 1, item 2, ad, item 3. Without its two ad
        // rows it is user index 3.
        assertEquals(3, adapter.getPosition(5));
    }

    @Test
    public void templateServiceFetchesANewUrlAndAnExpiredTemplateAgain() throws Exception {
        String templates = BelbelixAdServer.get().templatesUrl() + "/templates/";
        TemplateService service = new TemplateService(activity, "template-urls");
        // as each ad response does: its template URL, then the template
        service.setTemplateUrl(templates + "stream-card");
        service.getTemplate(null, false);
        service.setTemplateUrl(templates + "no-cache-card");
        service.getTemplate(null, false);
        // Lets the clock move past the moment the zero-max-age template was stored.
        Thread.sleep(5);
        // no-cache-card has a max-age of 0, so it has expired by the next ad response
        service.setTemplateUrl(templates + "no-cache-card");
        service.getTemplate(null, false);
        // Only the no-cache-card requests are counted: one from the first fetch and one for the
        // expired copy.
        assertEquals(2, StandInAds.count(server, "GET /templates/no-cache-card"));
    }

    @Test
    public void recyclerAdapterShowsAnItemTheUserAdapterInserts() throws Exception {
        List<String> items = items();
        RecyclerView.Adapter<RecyclerView.ViewHolder> userAdapter = textAdapter(items);
        StreamAdRecyclerAdapter adapter = Belbelix.build(activity, new StreamAdRecyclerAdapter.Configuration.Builder()
                .setApiKey("test-key").setAdUnitId("sold-out").setAdapter(userAdapter).setCallback(callback));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        StandInAds.await(() -> list.findViewHolderForAdapterPosition(0) != null);

        items.add(0, "item new");
        // The wrapper has to pass the user adapter's insert notice on to the RecyclerView for the
        // new row to appear.
        userAdapter.notifyItemInserted(0);
        StandInAds.await(() -> list.findViewHolderForAdapterPosition(0) != null
                && showsText(list.findViewHolderForAdapterPosition(0).itemView, "item new"));
        assertEquals("item 0", ((TextView) list.findViewHolderForAdapterPosition(1).itemView).getText().toString());
        assertEquals(21, adapter.getItemCount());
    }

    @Test
    public void baseAdapterPutsAdsFromTheDynamicLayoutAtTheStartAndFrequency() throws Exception {
        // With start 2 and frequency 3, rows go item 0, item 1, ad, item 2, item 3, item 4, ad;
        // the asserts check children 1, 2, 3 and 6.
        StreamAdBaseAdapter adapter = Belbelix.build(activity, new StreamAdBaseAdapter.Configuration.Builder()
                .setApiKey("test-key").setAdUnitId("stream-dynamic")
                .setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items()))
                .setStartPosition(2).setFrequency(3).setCallback(callback));
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        StandInAds.await(loaded::get);
        StandInAds.await(() -> list.getChildCount() > 6 && showsText(list.getChildAt(2), "Sunrise Coffee"));

        // An ad row's root view has the content description "StreamContainer".
        assertEquals("StreamContainer", list.getChildAt(2).getContentDescription());
        assertTrue(showsText(list.getChildAt(1), "item 1"));
        assertTrue(showsText(list.getChildAt(3), "item 2"));
        assertTrue(showsText(list.getChildAt(6), "City Bikes"));
        // Position 3 is item 2, as one ad row comes before it.
        assertEquals(2, adapter.getPosition(3));
    }

    @Test
    public void putsNoAdBeforeAStartPositionPastTheFrequency() throws Exception {
        // Start 6 is used as it stands, not reduced by the frequency 4. Reduced, it would put an
        // ad at 2 and item 5 at child 6. Instead children 0 to 5 are items 0 to 5, child 6 is the
        // ad, and child 7 is item 6.
        StreamAdBaseAdapter adapter = Belbelix.build(activity, new StreamAdBaseAdapter.Configuration.Builder()
                .setApiKey("test-key").setAdUnitId("stream-dynamic")
                .setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items()))
                .setStartPosition(6).setFrequency(4).setCallback(callback));
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        StandInAds.await(loaded::get);
        StandInAds.await(() -> list.getChildCount() > 7 && "StreamContainer".equals(list.getChildAt(6).getContentDescription()));

        assertTrue(showsText(list.getChildAt(1), "item 1"));
        assertTrue(showsText(list.getChildAt(6), "Sunrise Coffee"));
        assertTrue(showsText(list.getChildAt(7), "item 6"));
    }
}

