/*
 * Opens the detail screen for a post or a poll with the extras a notification puts on its intent,
 * then checks what the recycler view shows and which API requests reach StandInServer. Each test
 * starts a fresh server and clears the DataManager singleton, so no entry cached by an earlier
 * test is used. Every opened activity is collected and torn down afterwards. settle, texts and
 * listedComments are shared with GCMIntentServiceTest: settle pumps the main looper until a
 * condition holds, texts collects the visible text, and listedComments collects the comments the
 * adapter holds. The tall screen qualifier leaves room for every row to be laid out.
 */
package com.elnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnovik.extras.DataManager;
import com.elnovik.model.Comment;
import com.elnovik.model.PollResult;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.viewadapters.v2.recyclermodels.CommentModel;
import com.elnovik.viewadapters.v2.recyclermodels.RecyclerViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The screen as a notification opens it: ids from the seed data in stubs/data/elnovik. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class DetailedSoapboxActivityTest {
    /**
     * The server's requests list records each request line, and apiRequests and pollFetches filter
     * it by prefix.
     */
    private StandInServer server;
    private final List<ActivityController<DetailedSoapboxActivity>> opened = new ArrayList<>();
    /**
     * Counts poll-result fetches already recorded when the test starts, so that pollFetches counts
     * only the test's own.
     */
    private long pollFetchesBefore;

    @Before
    public void setUp() {
        server = StandInServer.start();
        DataManager.mInstance = null;
        // pollFetches subtracts this field, so it must be zero while the baseline is being read.
        pollFetchesBefore = 0;
        pollFetchesBefore = pollFetches();
    }

    @After
    public void tearDown() {
        // Each opened activity is paused, stopped and destroyed so that none outlives its test.
        for (ActivityController<DetailedSoapboxActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    private DetailedSoapboxActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailedSoapboxActivity.class).putExtras(extras);
        // setup drives the activity through create, start and resume, so the screen is visible
        // when this returns.
        ActivityController<DetailedSoapboxActivity> controller = Robolectric.buildActivity(DetailedSoapboxActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private long apiRequests() {
        // Only GET requests under /api/ are counted; requests for other paths are ignored.
        return server.requests.stream().filter(r -> r.startsWith("GET /api/")).count();
    }

    static void settle(BooleanSupplier done) {
        settle(done, 10000);
    }

    /**
     * Loops until done returns true or the time runs out, idling the main looper between checks so
     * that results posted from worker threads get handled. A timeout is not a failure; the
     * assertions that follow decide. With () -> false and 1000, it waits the full second. With a
     * millis of 0, the loop body is skipped and only the final idle runs.
     */
    static void settle(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep gives worker threads time to post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure instead of letting it assert on a
                // half-settled screen.
                throw new AssertionError(e);
            }
        }
        // One last idle runs anything posted after the final check, including when the time ran
        // out.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so nothing below it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are skipped. Collection is depth-first in child order, so list positions
        // follow the view tree, and the index comparisons in the tests rely on that.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    static List<Comment> listedComments(DetailedSoapboxActivity activity) {
        List<Comment> comments = new ArrayList<>();
        // Walks the adapter's models rather than its views, so comments count even if not bound;
        // other model types are skipped.
        for (int i = 0; i < activity.adapter.getItemCount(); i++) {
            RecyclerViewModel model = activity.adapter.getModelAt(i);
            if (model instanceof CommentModel) {
                comments.add((Comment) model.getModel());
            }
        }
        return comments;
    }

    @Test
    public void opensPostWithItsCommentsAndReplies() {
        // Entry type 1 opens item 1 as a post; the poll test passes 0 instead.
        Intent extras = new Intent().putExtra("itemID", 1L).putExtra("bundle_sp_entry_type", 1);
        final DetailedSoapboxActivity activity = open(extras);
        // Waits until three comments are listed and the post's title is drawn; texts sees only
        // rows the recycler has laid out.
        settle(() -> listedComments(activity).size() == 3 && texts(activity.recyclerView).contains("Night trains are coming back"));

        List<String> shown = texts(activity.recyclerView);
        assertTrue(shown.toString(), shown.contains("Three new overnight routes start in spring. Sleeper cars, bike racks and a dining car on the longest line."));
        // The author line starts with the display name and a separator; what follows the separator
        // is not checked.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("Mira Talvik · ")));
        assertTrue(shown.toString(), shown.contains("10"));
        assertTrue(shown.toString(), shown.contains("3 comments"));
        // The reply appears after its parent and before the next top-level comment.
        assertTrue(shown.toString(), shown.indexOf("Finally! I missed the sleeper to the coast.")
                < shown.indexOf("Same here, booking the first week."));
        assertTrue(shown.toString(), shown.indexOf("Same here, booking the first week.")
                < shown.indexOf("Will the bike racks need a reservation?"));

        List<Comment> comments = listedComments(activity);
        assertEquals(101, comments.get(0).getId());
        assertEquals(102, comments.get(1).getId());
        // Comment 102 is a reply whose parent is 101, while 103 is top-level.
        assertEquals(comments.get(0), comments.get(1).getParent());
        assertEquals(103, comments.get(2).getId());
        assertNull(comments.get(2).getParent());
    }

    @Test
    public void opensPollWithResultsAndComments() {
        Intent extras = new Intent().putExtra("itemID", 3L).putExtra("bundle_sp_entry_type", 0);
        final DetailedSoapboxActivity activity = open(extras);
        settle(() -> listedComments(activity).size() == 2 && texts(activity.recyclerView).contains("Final results"));

        List<String> shown = texts(activity.recyclerView);
        assertTrue(shown.toString(), shown.contains("Tea or coffee for the office kitchen?"));
        // Each percentage sits right after its option's label in the text list. With 10 votes, 30%
        // is Tea, 50% is Coffee and 20% is Both.
        assertEquals(shown.toString(), "Tea", shown.get(shown.indexOf("30%") - 1));
        assertEquals(shown.toString(), "Coffee", shown.get(shown.indexOf("50%") - 1));
        assertEquals(shown.toString(), "Both", shown.get(shown.indexOf("20%") - 1));
        assertTrue(shown.toString(), shown.contains("10 votes"));
        assertTrue(shown.toString(), shown.contains("Both, obviously."));
        assertTrue(shown.toString(), shown.contains("Agreed, and oat milk."));
        // The second listed comment replies to the first.
        assertEquals(listedComments(activity).get(0), listedComments(activity).get(1).getParent());
    }

    @Test
    public void launchWithoutItemIdFetchesNothing() {
        long before = apiRequests();
        // from_notification without an itemID must leave the screen open, with no entry and
        // nothing listed.
        DetailedSoapboxActivity activity = open(new Intent().putExtra("from_notification", true));
        // There is no condition to wait for, so this waits the full second to give any request
        // time to be made.
        settle(() -> false, 1000);

        assertFalse(activity.isFinishing());
        assertNull(activity.entry);
        assertEquals(0, activity.adapter.getItemCount());
        // No API request was made while the screen was open.
        assertEquals(before, apiRequests());
    }

    @Test
    public void sendWithoutItemIdSendsNothing() {
        DetailedSoapboxActivity activity = open(new Intent());
        activity.editComment.setText("Hello");
        // Sending with no entry loaded keeps the typed text in the box, and no entry gets loaded.
        activity.sendComment.performClick();
        settle(() -> false, 500);

        assertNull(activity.entry);
        assertEquals("Hello", activity.editComment.getText().toString());
    }

    @Test
    public void fromNotificationRefetchesCachedPollWithResults() {
        // A cached poll with partial results (Tea only, 3 votes) is stored before either screen
        // opens.
        SoapboxEntry cached = new SoapboxEntry();
        cached.pollID = 3;
        cached.title = "Tea or coffee for the office kitchen?";
        cached.expirationDate = 0;
        cached.pollResult = new PollResult();
        cached.pollResult.success = true;
        cached.pollResult.votes = new HashMap<>(Collections.singletonMap("Tea", 3));
        DataManager.getInstance().storeSoapboxEntry(cached);
        Intent extras = new Intent().putExtra("itemID", 3L).putExtra("bundle_sp_entry_type", 0);

        // Opened from the list, the screen uses the cached poll as it is and makes no poll-result
        // fetch.
        final DetailedSoapboxActivity fromList = open(extras);
        settle(() -> listedComments(fromList).size() == 2);
        assertEquals(0, pollFetches());

        // The same extras plus from_notification must fetch the results exactly once, replacing
        // the cached counts with the server's 10 votes.
        DetailedSoapboxActivity fromNotification = open(new Intent(extras).putExtra("from_notification", true));
        settle(() -> pollFetches() == 1 && fromNotification.entry.totalVotes == 10);
        assertEquals(1, pollFetches());
        // The screen consumes the flag: it is no longer on the activity's intent afterwards.
        assertFalse(fromNotification.getIntent().hasExtra("from_notification"));
    }

    private long pollFetches() {
        // Counts requests for poll 3's results and subtracts the baseline taken in setUp.
        return server.requests.stream().filter(r -> r.startsWith("GET /api/get_poll_results/3.json")).count() - pollFetchesBefore;
    }
}
