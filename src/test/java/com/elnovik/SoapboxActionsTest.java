/*
 * Drives DetailedSoapboxActivity, LoginActivity and ComposeSoapboxEntryActivity under Robolectric
 * the way a user taps them, with StandInServer's content API behind them, and checks both what the
 * screen shows and what the server recorded. Each test begins in setUp, which clears the app's
 * singletons by reflection and picks user names unique to the run, because the server keeps posts
 * and votes for the whole process. Server state is seeded and read back with plain HTTP calls
 * through api. The UI side waits with settle, which pumps the main looper until a condition holds
 * or ten seconds pass. Every activity opened through start is recorded so tearDown can destroy the
 * ones still alive.
 */
package com.elnovik;

import static com.elnovik.DetailedSoapboxActivityTest.listedComments;
import static com.elnovik.DetailedSoapboxActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elnovik.database.SoapboxDBAdapter;
import com.elnovik.extras.DataManager;
import com.elnovik.fragments.SoapboxBottomSheetFragment;
import com.elnovik.model.Comment;
import com.elnovik.model.LoginIdentity;
import com.elnovik.model.PollResult;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.SoapboxManager;
import com.elnovik.utilities.SharedPreference;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The detail screen's actions, tapped as a user taps them, against the stand-in content API. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class SoapboxActionsTest {
    /**
     * Shared by every test in the process and bumped once per setUp: the first test gets tester1
     * and writer1, the next tester2 and writer2, so no test sees another's votes or blocks.
     */
    private static final AtomicInteger RUN = new AtomicInteger();
    /**
     * Kept for its base URL and for its log of received requests, which tests search to prove a
     * call did or did not reach the server.
     */
    private StandInServer server;
    private Application app;
    /**
     * Controllers in the order start opened them; controllerOf searches it and tearDown walks it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /** Users unique to this test, since the stand-in server lives as long as the process. */
    private String me;
    /**
     * Author of the seeded posts, kept apart from me so that me's votes count as votes on another
     * user's post.
     */
    private String writer;

    @Before
    public void setUp() {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // Must run before any activity opens, or the managers would keep the previous test's
        // login, cache and database handle.
        resetManagers();
        int run = RUN.incrementAndGet();
        me = "tester" + run;
        writer = "writer" + run;
    }

    /** The app's singletons start afresh, as in a new process. */
    private static void resetManagers() {
        try {
            // Each class must declare a static field named instance; the field is static, so set
            // takes a null target. A missing field fails the test with an AssertionError instead
            // of leaving stale state behind.
            for (Class<?> singleton : new Class<?>[]{SoapboxManager.class, CommentsManager.class, SoapboxDBAdapter.class}) {
                java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // DataManager exposes its instance field directly, so it is cleared without reflection.
        DataManager.mInstance = null;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // Only controllers whose activity is not yet destroyed are driven through pause, stop
            // and destroy, in lifecycle order; ones already taken down by signIn are skipped.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    /** Runs the main looper, frames included, until done or ten seconds have passed. */
    static void settle(BooleanSupplier done) {
        // The deadline is fixed once; the condition is checked before each slice, so a condition
        // that already holds costs only the final idle.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // idleFor advances the looper clock by 20 ms, running posted messages and frames due
            // in that time; the real 10 ms sleep gives work on other threads a chance to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the loop so callbacks posted by whatever made the condition true
        // have run before the caller asserts; on timeout the loop just ends and the caller's
        // assertion reports the failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private void logIn(String name) {
        // The identity's user name is social_ plus the name, the same form author sends to the
        // server, so the app and direct API calls act as one user. Accepting the terms as well
        // keeps the login and terms dialogs from appearing.
        CommentsManager.getInstance(app).onLoggedIn(new ArrayList<>(Collections.singletonList(
                new LoginIdentity("social", "social_" + name, name, "key-" + name))));
        CommentsManager.getInstance(app).acceptTOS();
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume before returning, so views
        // exist when the caller reads them.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    private ActivityController<?> controllerOf(Activity activity) {
        // Matches by identity; null for an activity not opened through start.
        for (ActivityController<?> controller : opened) if (controller.get() == activity) return controller;
        return null;
    }

    private DetailedSoapboxActivity open(long id, int type) {
        Intent intent = new Intent(app, DetailedSoapboxActivity.class).putExtra("itemID", id).putExtra("bundle_sp_entry_type", type);
        final DetailedSoapboxActivity activity = start(DetailedSoapboxActivity.class, intent).get();
        // Waits until the entry has a title and the header at position 0 is laid out, because most
        // helpers read that header right after open returns.
        settle(() -> activity.entry.title != null && header(activity) != null);
        return activity;
    }

    private static View header(DetailedSoapboxActivity activity) {
        RecyclerView.ViewHolder holder = activity.recyclerView.findViewHolderForAdapterPosition(0);
        // The holder is null while position 0 is not laid out, which is what lets open's settle
        // wait for it.
        return holder == null ? null : holder.itemView;
    }

    private static View row(DetailedSoapboxActivity activity, Comment comment) {
        // The holder is used without a null check, so the comment's row must be laid out when this
        // is called.
        return activity.recyclerView.findViewHolderForAdapterPosition(activity.adapter.getCommentIndex(comment)).itemView;
    }

    private static Comment comment(DetailedSoapboxActivity activity, String text) {
        // First listed comment with exactly this text, or null; tests use it both to wait for a
        // comment to appear and to check it has gone.
        for (Comment c : listedComments(activity)) if (text.equals(c.text)) return c;
        return null;
    }

    private static boolean shows(Activity activity, String text) {
        // Searches the whole window's view tree rather than only the list, so messages shown
        // outside the rows count too.
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, root first, returning the first match; the reply dialog has one text field,
        // which is the one found.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static AlertDialog dialog(DetailedSoapboxActivity activity, String tag) {
        // Waits until the fragment is added under the tag; if it never appears, the assertion
        // fails with the tag as its message.
        settle(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return (AlertDialog) ((DialogFragment) fragment).getDialog();
    }

    private static void send(DetailedSoapboxActivity activity, String text) {
        activity.editComment.setText(text);
        activity.sendComment.performClick();
    }

    /** Calls the content API straight, as another user's device would. */
    private JsonObject api(String path, String json) throws IOException {
        // With a body, setDoOutput turns the request into a POST; without one it is a GET. A
        // response code of 400 or more makes getInputStream throw IOException.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + path + ".json").openConnection();
        if (json != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private JsonObject onServer(String path, String member) {
        try {
            // IOException is rethrown as AssertionError so the call can run inside settle lambdas,
            // since BooleanSupplier cannot throw checked exceptions.
            return api(path, null).getAsJsonObject(member);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String author(String name) {
        // The name is inserted into the JSON unescaped, so it must not contain quotes or
        // backslashes; the server key is always key, unlike the key- form logIn uses.
        return "{\"network\":\"social\",\"userName\":\"social_" + name + "\",\"displayName\":\"" + name + "\",\"serverKey\":\"key\"}";
    }

    private long postBy(String name, String title) throws IOException {
        return api("create_post", "{\"post\":{\"title\":\"" + title + "\",\"body\":\"Body of " + title + "\"},\"author\":" + author(name) + "}")
                .get("postID").getAsLong();
    }

    @Test
    public void entryVotesShowTheServerCountsAndRefusalsShowTheirMessage() throws IOException {
        // Up votes move from 1 (the seeded vote) to 2 after me's tap. After the down tap the
        // server holds one up vote (someone's) and one down vote (me's), and the header shows 1 −
        // 1 = 0, so the down vote replaced me's earlier up vote.
        long id = postBy(writer, "Ferry timetable");
        api("post_up_vote/" + id, author("someone" + me));
        logIn(me);
        DetailedSoapboxActivity activity = open(id, 1);
        assertTrue(texts(header(activity)).contains("1"));

        header(activity).findViewById(R.id.action_up_vote).performClick();
        settle(() -> texts(header(activity)).contains("2"));
        assertTrue(texts(header(activity)).toString(), texts(header(activity)).contains("2"));
        header(activity).findViewById(R.id.action_down_vote).performClick();
        settle(() -> onServer("get_post/" + id, "post").get("downVotes").getAsInt() == 1);
        assertEquals(1, onServer("get_post/" + id, "post").get("upVotes").getAsInt());
        assertEquals(1, onServer("get_post/" + id, "post").get("downVotes").getAsInt());
        assertTrue(texts(header(activity)).toString(), texts(header(activity)).contains("0"));

        // Voted up already from another install: the server refuses, the count goes back.
        api("post_up_vote/" + id, author("other" + me));
        // Logs in as the user who voted through the API, so the app has no local record of that
        // vote and sends an up vote the server refuses.
        logIn("other" + me);
        DetailedSoapboxActivity again = open(id, 1);
        settle(() -> texts(header(again)).contains("1"));
        header(again).findViewById(R.id.action_up_vote).performClick();
        settle(() -> shows(again, "You already voted"));
        assertTrue(shows(again, "You already voted"));
        assertTrue(texts(header(again)).contains("1"));

        // One's own post.
        logIn(writer);
        // logIn replaces the identity, so the writer's own post is now voted on by its author.
        DetailedSoapboxActivity own = open(id, 1);
        header(own).findViewById(R.id.action_up_vote).performClick();
        settle(() -> shows(own, "You can't vote on your own post"));
        assertTrue(shows(own, "You can't vote on your own post"));
    }

    private static void tapOption(DetailedSoapboxActivity activity, String option) {
        header(activity).findViewWithTag(option).performClick();
    }

    private static String percentShown(DetailedSoapboxActivity activity, String option) {
        // The tag sits on the option's view; its parent row holds the percent text, compared in
        // its string form: [] before any result, then the [n%] form.
        View row = (View) header(activity).findViewWithTag(option).getParent();
        return texts(row.findViewById(R.id.text_option_percent)).toString();
    }

    @Test
    public void pollVoteShowsTheResultsAndASecondVoteIsRefused() {
        logIn(me);
        // Entry 2 with type 0 opens as a poll whose options are the four seasons tapped below.
        DetailedSoapboxActivity activity = open(2, 0);
        assertEquals("[]", percentShown(activity, "Winter"));
        tapOption(activity, "Winter");
        settle(() -> !percentShown(activity, "Winter").equals("[]"));

        PollResult result = ((SoapboxEntry) activity.adapter.getModelAt(0).getModel()).pollResult;
        assertNotNull(result);
        int total = result.getTotalVotes();
        for (String option : new String[]{"Spring", "Summer", "Autumn", "Winter"}) {
            // Multiplying before dividing keeps integer percentages from collapsing to zero: 1
            // vote of 3 gives 1 * 100 / 3 = 33, shown as [33%], where 1 / 3 * 100 would give 0.
            assertEquals(option, "[" + result.countOf(option) * 100 / total + "%]", percentShown(activity, option));
        }
        assertTrue(SoapboxManager.getInstance(app).hasUserVotedOption(activity.entry, "Winter"));

        // A tap on the results casts nothing.
        long casts = server.requests.stream().filter(r -> r.contains("cast_poll_vote")).count();
        tapOption(activity, "Spring");
        settle(() -> shows(activity, "You already voted in this poll"));
        assertTrue(shows(activity, "You already voted in this poll"));
        assertEquals(casts, server.requests.stream().filter(r -> r.contains("cast_poll_vote")).count());

        // After a reinstall the server refuses the second vote and hands back the results.
        activity.finish();
        // Closing the database before deleting its file, then resetting the singletons, leaves no
        // manager holding either the local vote record or the closed adapter, as after a
        // reinstall.
        SoapboxDBAdapter.getInstance(app).close();
        app.deleteDatabase("soapbox.db");
        resetManagers();
        DetailedSoapboxActivity again = open(2, 0);
        tapOption(again, "Spring");
        settle(() -> shows(again, "You already voted"));
        assertTrue(shows(again, "You already voted"));
        // The refused vote adds nothing, so Spring's share is still the one computed from the
        // first result and its total.
        assertEquals("[" + result.countOf("Spring") * 100 / total + "%]", percentShown(again, "Spring"));
    }

    private long commentBy(String name, long postId, String text, Long inReplyTo) throws IOException {
        // A null inReplyTo gives a top-level comment; otherwise the inReplyTo field makes it a
        // reply to that comment id.
        String reply = inReplyTo == null ? "" : ",\"inReplyTo\":" + inReplyTo;
        return api("post_add_comment/" + postId, "{\"comment\":{\"text\":\"" + text + "\"" + reply + "},\"author\":" + author(name) + "}")
                .getAsJsonObject("comment").get("id").getAsLong();
    }

    @Test
    public void seventhThreadLastWithItsRepliesHiddenShowsTheComments() throws IOException {
        long id = postBy(writer, "Harbour walk");
        long last = 0;
        for (int i = 1; i <= 7; i++) {
            last = commentBy("rene" + me, id, "Stop " + i, null);
        }
        // The only reply goes under the seventh and last thread and its author is blocked before
        // the screen opens; the screen must still list all seven top-level comments.
        commentBy("liis" + me, id, "Bring a coat.", last);
        logIn(me);
        CommentsManager.getInstance(app).blockUser("social_liis" + me, id, 1, "liis" + me);
        DetailedSoapboxActivity activity = open(id, 1);
        settle(() -> listedComments(activity).size() == 7);
        assertEquals(7, listedComments(activity).size());
    }

    private static void replyTo(DetailedSoapboxActivity activity, Comment comment, String text) {
        // Opens the CommentReply dialog from the comment's row, fills its only text field and
        // confirms with the positive button.
        row(activity, comment).findViewById(R.id.action_reply).performClick();
        AlertDialog reply = dialog(activity, "CommentReply");
        find(reply.getWindow().getDecorView(), EditText.class).setText(text);
        reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void commentsArePostedRepliedVotedReportedBlockedAndDeleted() throws IOException {
        long id = postBy(writer, "Bridge repairs");
        long first = commentBy("rene" + me, id, "When do they start?", null);
        commentBy("liis" + me, id, "In May, I heard.", first);
        commentBy("kai" + me, id, "Take the ferry meanwhile.", null);
        logIn(me);
        DetailedSoapboxActivity activity = open(id, 1);
        settle(() -> listedComments(activity).size() == 3);

        // Send is enabled only while the text box is non-empty, and turns off again when it is
        // emptied.
        assertFalse(activity.sendComment.isEnabled());
        activity.editComment.setText("x");
        assertTrue(activity.sendComment.isEnabled());
        activity.editComment.setText("");
        assertFalse(activity.sendComment.isEnabled());

        send(activity, "Is the cycle lane open?");
        settle(() -> comment(activity, "Is the cycle lane open?") != null);
        Comment mine = comment(activity, "Is the cycle lane open?");
        assertNotNull(mine);
        // Three seeded comments plus the one just sent make 4; the reply below makes 5.
        assertTrue(texts(header(activity)).contains("4 comments"));

        replyTo(activity, mine, "Only on weekdays.");
        settle(() -> comment(activity, "Only on weekdays.") != null);
        assertEquals(mine, comment(activity, "Only on weekdays.").getParent());
        assertTrue(texts(header(activity)).contains("5 comments"));

        Comment ferry = comment(activity, "Take the ferry meanwhile.");
        row(activity, ferry).findViewById(R.id.action_up_vote).performClick();
        // Waits for the row's count and for the comment_vote request for that comment id, so the
        // assertion covers both the screen and the network call.
        settle(() -> texts(row(activity, ferry)).contains("1")
                && server.requests.stream().anyMatch(r -> r.contains("comment_vote/" + ferry.getId())));
        assertTrue(texts(row(activity, ferry)).contains("1"));

        Comment asked = comment(activity, "When do they start?");
        row(activity, asked).findViewById(R.id.action_report).performClick();
        // Reporting removes the comment and its reply from the list, yet the header keeps 5, so a
        // report hides comments without lowering the count.
        settle(() -> comment(activity, "When do they start?") == null);
        assertNull(comment(activity, "In May, I heard."));
        assertTrue(texts(header(activity)).contains("5 comments"));

        row(activity, ferry).findViewById(R.id.action_block).performClick();
        settle(() -> comment(activity, "Take the ferry meanwhile.") == null);
        assertNull(comment(activity, "Take the ferry meanwhile."));

        row(activity, mine).findViewById(R.id.action_delete).performClick();
        settle(() -> listedComments(activity).isEmpty());
        assertTrue(listedComments(activity).isEmpty());
        // Deleting me's comment takes its reply with it, emptying the list: 5 − 2 = 3 in the
        // header and in the server's commentsCount.
        assertTrue(texts(header(activity)).contains("3 comments"));
        settle(() -> onServer("get_post/" + id, "post").get("commentsCount").getAsInt() == 3);
        assertEquals(3, onServer("get_post/" + id, "post").get("commentsCount").getAsInt());
    }

    @Test
    public void aReplyGoesUnderItsCommentWhoseEarlierReplyIsHidden() throws IOException {
        long id = postBy(writer, "Ferry fares");
        long asked = commentBy("rene" + me, id, "Do fares go up?", null);
        commentBy("liis" + me, id, "Yes, in June.", asked);
        commentBy("kai" + me, id, "Buy a season pass.", null);
        logIn(me);
        CommentsManager.getInstance(app).blockUser("social_liis" + me, id, 1, "liis" + me);
        DetailedSoapboxActivity activity = open(id, 1);
        // liis's reply is hidden by the block, leaving the two top-level comments.
        settle(() -> listedComments(activity).size() == 2);

        replyTo(activity, comment(activity, "Do fares go up?"), "By ten percent.");
        settle(() -> comment(activity, "By ten percent.") != null);
        // The new reply lands at index 1, straight under its parent and ahead of the other thread,
        // even though the parent's earlier reply is hidden.
        assertEquals(1, listedComments(activity).indexOf(comment(activity, "By ten percent.")));
    }

    @Test
    public void refusedCommentsShowWhatTheUserMustDo() {
        // Holds because resetManagers cleared any login left by earlier tests.
        assertFalse(CommentsManager.isLoggedIn());
        DetailedSoapboxActivity activity = open(1, 1);
        send(activity, "Hello");
        dialog(activity, "CommentLogin").dismiss();

        // Accepting the terms sends the comment held for them.
        CommentsManager manager = CommentsManager.getInstance(app);
        // An identity set without accepting the terms makes the send ask for them first; accepting
        // sends the held comment, which the server refuses for its words.
        manager.setIdentity(new LoginIdentity("social", "social_" + me, me, "key"));
        send(activity, "What the heck");
        dialog(activity, "tos").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> shows(activity, "Please keep it clean: your text contains words that aren't allowed"));
        assertTrue(shows(activity, "Please keep it clean: your text contains words that aren't allowed"));

        // The same user with an empty server key is sent to LoginActivity with action type 2
        // instead of commenting.
        manager.setIdentity(new LoginIdentity("social", "social_" + me, me, ""));
        send(activity, "Hello");
        settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(2, login.getIntExtra("login_activity_action_type", 0));

        // The user social_troll is refused with a message starting You can't comment until; the
        // list keeps its 3 comments, so nothing was added.
        manager.setIdentity(new LoginIdentity("social", "social_troll", "Troll", "key"));
        send(activity, "Hello");
        settle(() -> texts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("You can't comment until ")));
        assertTrue(texts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("You can't comment until ")));
        assertEquals(3, listedComments(activity).size());
    }

    @Test
    public void withCommentsOffErrorsShowAndUpGoesBack() throws IOException {
        SharedPreference.write("comments_disabled", true);
        long id = postBy(writer, "Tram depot open day");
        logIn(writer);
        DetailedSoapboxActivity activity = open(id, 1);
        header(activity).findViewById(R.id.action_up_vote).performClick();
        settle(() -> shows(activity, "You can't vote on your own post"));
        assertTrue(shows(activity, "You can't vote on your own post"));

        // The home (up) item finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    /** Signs in through LoginActivity as Android runs it: in front, with the screen stopped until it finishes. */
    private void signIn(DetailedSoapboxActivity activity, Intent login, int button) {
        // Pauses and stops the detail screen as if covered, runs LoginActivity, then pauses it,
        // restarts and resumes the screen, and only then stops and destroys it, the order Android
        // uses when a finishing activity returns to the one below. The idle lets work posted by
        // the login button run before the screen resumes.
        ActivityController<?> screen = controllerOf(activity);
        screen.pause().stop();
        ActivityController<LoginActivity> signIn = start(LoginActivity.class, login);
        ((EditText) signIn.get().findViewById(R.id.login_identity)).setText("Tiina " + me);
        signIn.get().findViewById(button).performClick();
        assertTrue(signIn.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        signIn.pause();
        screen.restart().resume();
        signIn.stop().destroy();
    }

    @Test
    public void signingInPostsTheCommentAndVoteSentBefore() throws IOException {
        long id = postBy(writer, "Harbour festival");
        DetailedSoapboxActivity activity = open(id, 1);
        send(activity, "Is there a programme?");
        AlertDialog askLogin = dialog(activity, "CommentLogin");
        // The positive button starts LoginActivity; getNextStartedActivity consumes that intent so
        // the up-vote tap's own login intent can be checked next.
        askLogin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        header(activity).findViewById(R.id.action_up_vote).performClick();
        settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A first-time user: signed in, the screen asks for the terms, then sends both.
        signIn(activity, login, R.id.action_login_anonymous);
        settle(() -> shows(activity, "You are signed in"));
        assertTrue(shows(activity, "You are signed in"));
        // The login prompt dialog is gone once the user is signed in; the terms dialog still has
        // to be accepted before the held comment and vote go out.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("CommentLogin"));
        dialog(activity, "tos").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for both held actions: the comment in the list and the up vote on the server.
        settle(() -> comment(activity, "Is there a programme?") != null
                && onServer("get_post/" + id, "post").get("upVotes").getAsInt() == 1);
        assertEquals("Tiina " + me, comment(activity, "Is there a programme?").getDisplayName());
        // The text box is cleared once the held comment has been sent.
        assertEquals("", activity.editComment.getText().toString());
        assertTrue(texts(header(activity)).contains("1"));
        assertEquals(1, onServer("get_post/" + id, "post").get("upVotes").getAsInt());

        // Signed in on a social network as well: the user picks the identity to comment as.
        signIn(activity, new Intent(app, LoginActivity.class), R.id.action_login_social);
        // With a social login added, the screen asks which identity to comment as; picking the
        // item at position 1 leaves the anonymous identity active and linked to the social one.
        AlertDialog choose = dialog(activity, "choose_identity");
        choose.getListView().performItemClick(null, 1, 1);
        settle(CommentsManager::isLoggedInAnonymously);
        assertEquals(CommentsManager.NETWORK_ANONYMOUS, CommentsManager.getNetworkName());
        assertTrue(CommentsManager.isAnonymousLinkedToSocial());
    }

    private static View sheetAction(DetailedSoapboxActivity activity, int action) {
        // Opens the entry's bottom sheet from the header and returns the requested action's view
        // inside it.
        header(activity).findViewById(R.id.action_expand).performClick();
        settle(() -> activity.getSupportFragmentManager().findFragmentByTag(SoapboxBottomSheetFragment.TAG) != null);
        return activity.getSupportFragmentManager().findFragmentByTag(SoapboxBottomSheetFragment.TAG).getView().findViewById(action);
    }

    @Test
    public void entryActionsFromTheSheetCloseTheScreenOrEditThePost() throws IOException {
        long theirs = postBy(writer, "Night market");
        logIn(me);
        DetailedSoapboxActivity reported = open(theirs, 1);
        // Edit is hidden on another user's post.
        assertEquals(View.GONE, sheetAction(reported, R.id.action_edit).getVisibility());
        sheetAction(reported, R.id.action_report).performClick();
        // Reporting finishes the screen at once; the report request reaches the server afterwards,
        // hence the settle.
        assertTrue(reported.isFinishing());
        settle(() -> server.requests.stream().anyMatch(r -> r.contains("post_report_abuse/" + theirs)));
        assertTrue(SoapboxManager.getInstance(app).isReported(reported.entry));

        DetailedSoapboxActivity blocked = open(theirs, 1);
        sheetAction(blocked, R.id.action_block).performClick();
        assertTrue(blocked.isFinishing());
        assertTrue(CommentsManager.getInstance(app).isBlocked("social_" + writer));

        long mine = postBy(me, "Lost keys");
        DetailedSoapboxActivity edited = open(mine, 1);
        ActivityController<?> screen = controllerOf(edited);
        sheetAction(edited, R.id.action_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(edited).getNextStartedActivityForResult();
        // The edit screen is started for a result with request code 6.
        assertEquals(6, edit.requestCode);
        screen.pause().stop();
        ComposeSoapboxEntryActivity compose = start(ComposeSoapboxEntryActivity.class, edit.intent).get();
        EditText body = compose.findViewById(R.id.compose_body);
        assertEquals("Body of Lost keys", body.getText().toString());
        body.setText("Found them by the door.");
        compose.findViewById(R.id.compose_send).performClick();
        settle(compose::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
        // The compose result is handed to the screen by hand while it is stopped, since Android
        // delivers results before onResume, so the restart then shows the edited body.
        shadowOf(edited).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(compose).getResultIntent());
        screen.restart().resume();
        settle(() -> texts(header(edited)).contains("Found them by the door."));
        assertTrue(texts(header(edited)).contains("Found them by the door."));

        sheetAction(edited, R.id.action_delete).performClick();
        assertTrue(edited.isFinishing());
        // Waits until the server no longer returns the deleted post.
        settle(() -> api404("get_post/" + mine));
        assertTrue(api404("get_post/" + mine));
    }

    private boolean api404(String path) {
        try {
            // True when the response's success flag is false; a transport error fails the test.
            return !api(path, null).get("success").getAsBoolean();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void composeCreatesPostsAndPollsTheServerThenHolds() {
        logIn(me);
        ComposeSoapboxEntryActivity post = start(ComposeSoapboxEntryActivity.class, new Intent(app, ComposeSoapboxEntryActivity.class)).get();
        EditText title = post.findViewById(R.id.compose_title);
        post.findViewById(R.id.compose_send).performClick();
        // Sending without a title sets an error on the title field and leaves the screen open.
        assertEquals("A title is needed", String.valueOf(title.getError()));
        title.setText("Market day");
        ((EditText) post.findViewById(R.id.compose_body)).setText("Saturday from nine.");
        post.findViewById(R.id.compose_send).performClick();
        settle(post::isFinishing);
        // The new post's id comes back in the result intent; -1 if it is missing.
        long postId = shadowOf(post).getResultIntent().getLongExtra("itemID", -1);
        assertEquals("Saturday from nine.", onServer("get_post/" + postId, "post").get("previewText").getAsString());

        ComposeSoapboxEntryActivity poll = start(ComposeSoapboxEntryActivity.class, new Intent(app, ComposeSoapboxEntryActivity.class)).get();
        ((EditText) poll.findViewById(R.id.compose_title)).setText("Best bakery?");
        EditText options = poll.findViewById(R.id.compose_options);
        options.setText("North\nSouth");
        ((EditText) poll.findViewById(R.id.compose_days)).setText("8");
        poll.findViewById(R.id.compose_send).performClick();
        // The combined message shows on the options field even though here only the days value is
        // wrong: 8 exceeds the 7 allowed, while two options meet the other rule.
        assertEquals("A poll needs two options or more and may stay open up to 7 days", String.valueOf(options.getError()));
        ((EditText) poll.findViewById(R.id.compose_days)).setText("2");
        poll.findViewById(R.id.compose_send).performClick();
        settle(poll::isFinishing);
        Intent created = shadowOf(poll).getResultIntent();
        assertEquals(SoapboxEntry.TYPE_POLL, created.getIntExtra("bundle_sp_entry_type", -1));
        JsonObject held = onServer("get_poll_results/" + created.getLongExtra("itemID", -1), "poll");
        assertEquals("Best bakery?", held.get("title").getAsString());
        // The newline-separated options are stored on the server as a JSON array in line order.
        assertEquals("[\"North\",\"South\"]", held.get("options").toString());
    }
}
