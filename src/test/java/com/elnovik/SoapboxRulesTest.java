/*
 * Robolectric tests that drive CommentsManager and SoapboxManager against StandInServer and check
 * each result twice: through listener callbacks and by reading the data back. Each test registers
 * listeners that copy callback arguments into AtomicReference holders, starts an asynchronous
 * action, then blocks in the shared settle helper until a holder is filled. setUp starts the
 * server, logs CommentsManager in with one identity and accepts the terms before any test posts or
 * votes. Comments are read back through GetSoapboxCommentsTask, so each check covers the full
 * round trip and not only local state.
 */
package com.elnovik;

import static com.elnovik.DetailedSoapboxActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.AsyncTask;

import com.elnovik.database.SoapboxDBAdapter;
import com.elnovik.model.Comment;
import com.elnovik.model.LoginIdentity;
import com.elnovik.model.SoapboxComments;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.model.SoapboxMetadata;
import com.elnovik.social.CommentPostData;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.SoapboxManager;
import com.elnovik.tasks.GetSoapboxCommentsTask;
import com.elnovik.tasks.TaskListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/** The rules the screen rests on: comments and votes against the stand-in content API, and stored metadata. */
@RunWith(RobolectricTestRunner.class)
public class SoapboxRulesTest {
    private Application app;
    private CommentsManager comments;

    @Before
    public void setUp() {
        // Started first in every test, ahead of any call that could reach the server.
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        comments = CommentsManager.getInstance(app);
        // The display name Tester is what the first test expects on its posted comment, and
        // social_tester is the id the block test is refused when it tries to block it.
        comments.onLoggedIn(new ArrayList<>(Collections.singletonList(
                new LoginIdentity("social", "social_tester", "Tester", "key"))));
        comments.acceptTOS();
    }

    /**
     * Polls and posts are told apart only by which id is set: pollID for a poll, postID otherwise,
     * with the other left at its default.
     */
    private static SoapboxEntry entry(long id, boolean poll) {
        SoapboxEntry entry = new SoapboxEntry();
        if (poll) entry.pollID = id;
        else entry.postID = id;
        return entry;
    }

    /**
     * Runs GetSoapboxCommentsTask on the thread pool and waits until onSuccess fills the holder;
     * onError sets nothing, so a failed load never yields a result here.
     */
    private SoapboxComments fetchComments(SoapboxEntry entry) {
        AtomicReference<SoapboxComments> result = new AtomicReference<>();
        new GetSoapboxCommentsTask(app, new TaskListener<SoapboxComments>() {
            @Override
            public void onSuccess(SoapboxComments loaded) {
                result.set(loaded);
            }

            @Override
            public void onError() {
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entry);
        settle(() -> result.get() != null);
        assertNotNull(result.get());
        return result.get();
    }

    /**
     * Linear search for the first comment whose text equals the given one, or null when none does;
     * a comment with null text is passed over, since equals is called on the argument.
     */
    private static Comment byText(List<Comment> list, String text) {
        for (Comment c : list) if (text.equals(c.text)) return c;
        return null;
    }

    @Test
    public void postedCommentsAndRepliesComeBackAndVotesChangeCounts() {
        SoapboxEntry poll = entry(2, true);
        AtomicReference<Comment> posted = new AtomicReference<>();
        AtomicReference<Integer> replyPosition = new AtomicReference<>();
        AtomicReference<Comment> voted = new AtomicReference<>();
        comments.addListener(new CommentsManager.BaseCommentListener() {
            @Override
            public void onPosted(Comment comment, int position, long postId) {
                posted.set(comment);
            }

            @Override
            public void onReplied(Comment comment, int position, long postId) {
                replyPosition.set(position);
            }

            @Override
            public void onVoted(Comment comment, boolean vote, long postId) {
                voted.set(comment);
            }
        });

        assertTrue(comments.isValidComment("Autumn light is the best.", 2));
        comments.post("Autumn light is the best.", poll);
        // onPosted only confirms the post; the checks that follow read the comment back from the
        // server.
        settle(() -> posted.get() != null);
        List<Comment> fetched = fetchComments(poll).getAllCommentsFiltered();
        Comment mine = byText(fetched, "Autumn light is the best.");
        // The fetched list is the failure message, so a miss shows what actually came back.
        assertNotNull(fetched.toString(), mine);
        assertEquals("Tester", mine.getDisplayName());

        // A reply goes right after the comment it answers, and comes back under it.
        Comment first = fetched.get(0);
        comments.reply("Spring is too rainy.", first.getId(), CommentPostData.createWithSoapboxIds(poll));
        settle(() -> replyPosition.get() != null);
        // Position 1 is the slot right after the parent, which sits at index 0 of the list.
        assertEquals(1, (int) replyPosition.get());
        List<Comment> again = fetchComments(poll).getAllCommentsFiltered();
        // After a fresh fetch, the reply's parent must carry the id of the comment it answered.
        assertEquals(first.getId(), byText(again, "Spring is too rainy.").getParent().getId());

        // A vote changes the counts on the server; a second vote the same way is not sent.
        Comment target = again.get(0);
        int up = target.upVotes;
        comments.vote(target, 2, true, 2);
        settle(() -> voted.get() != null);
        // target is the same object passed to vote, so its upVotes changes in place as well as on
        // the server.
        assertEquals(up + 1, target.upVotes);
        assertEquals(up + 1, byText(fetchComments(poll).getAllCommentsFiltered(), target.text).upVotes);
        // Cleared so that any onVoted from the repeated vote would show up.
        voted.set(null);
        comments.vote(target, 2, true, 2);
        // The condition is expected never to hold here: a repeated same-way vote must send nothing
        // and fire no onVoted.
        settle(() -> voted.get() != null, 500);
        assertEquals(null, voted.get());
        assertEquals(up + 1, target.upVotes);
    }

    @Test
    public void blockedAuthorIsHiddenWithTheRepliesToThem() {
        SoapboxEntry post = entry(1, false);
        // Blocking another author returns true; afterwards only comment 103 is shown, so that
        // author's comments and the replies to them are both dropped.
        assertTrue(comments.blockUser("social_rene", 1, 1, "Rene Kask"));
        SoapboxComments loaded = fetchComments(post);

        List<Comment> shown = loaded.getAllCommentsFiltered();
        assertEquals(1, shown.size());
        assertEquals(103, shown.get(0).getId());
        assertTrue(comments.hasAnyFilteredComments(1, 1, 3));
        // Blocking the logged-in user's own id is refused and returns false.
        assertFalse(comments.blockUser("social_tester", 1, 1, "Tester"));
    }

    @Test
    public void votesGoThroughToTheServerAndARefusedOneIsUndone() {
        SoapboxManager manager = SoapboxManager.getInstance(app);
        AtomicReference<SoapboxEntry> voted = new AtomicReference<>();
        AtomicReference<SoapboxEntry> results = new AtomicReference<>();
        AtomicReference<Integer> error = new AtomicReference<>();
        manager.addListener(new SoapboxManager.SoapboxListener() {
            @Override
            public void onPollVoted(SoapboxEntry entry, boolean isUpVote) {
                voted.set(entry);
            }

            @Override
            public void onPollResultReceived(SoapboxEntry entry) {
                results.set(entry);
            }

            @Override
            public void onError(int code, Object... obj) {
                error.set(code);
            }
        });
        settle(() -> true);

        // Up, then down: the server moves the vote, and its counts replace the local ones.
        SoapboxEntry poll = entry(2, true);
        poll.upVotes = 5;
        poll.downVotes = 1;
        poll.authorNetworkID = "social_olev";
        // vote returns true when the vote goes out; the 5 up votes become 6 once onVoted arrives.
        assertTrue(manager.vote(poll, true));
        settle(() -> voted.get() != null);
        assertEquals(6, poll.upVotes);
        // A second up vote on an entry already up-voted is refused at once with false.
        assertFalse(manager.vote(poll, true));
        voted.set(null);
        // Switching to down moves the vote: up drops back from 6 to 5 and down rises from 1 to 2,
        // both taken from the server's counts.
        assertTrue(manager.vote(poll, false));
        settle(() -> voted.get() != null);
        assertEquals(5, poll.upVotes);
        assertEquals(2, poll.downVotes);
        // The down vote is also stored in the database under id 2.
        assertTrue(SoapboxDBAdapter.getInstance(app).getAll().get(2).isDownVoted());

        // A poll vote counts on the server and gives the read token for the results.
        poll.options = new ArrayList<>(java.util.Arrays.asList("Spring", "Summer", "Autumn", "Winter"));
        assertTrue(manager.castPollVote(poll, "Autumn"));
        settle(() -> results.get() != null);
        // The count of 5 comes from the server's result; the local options list holds only names.
        assertEquals(5, poll.pollResult.countOf("Autumn"));
        assertTrue(manager.hasUserVotedOption(poll, "Autumn"));
        assertNotNull(manager.getMetadata(2).readToken);

        // The server refuses a vote on an entry it doesn't have: the counts and metadata go back.
        SoapboxEntry missing = entry(999, false);
        missing.upVotes = 4;
        missing.authorNetworkID = "social_someone";
        // vote returns true before the server answers and raises the count from 4 to 5 straight
        // away.
        assertTrue(manager.vote(missing, true));
        assertEquals(5, missing.upVotes);
        settle(() -> error.get() != null);
        assertEquals(SoapboxManager.ERROR_UNKNOWN, (int) error.get());
        // Once ERROR_UNKNOWN arrives the count is back at 4 and the stored up vote is gone.
        assertEquals(4, missing.upVotes);
        assertFalse(manager.getMetadata(999).isUpVoted());
    }

    @Test
    public void databaseKeepsEachEntrysLatestMetadata() {
        SoapboxDBAdapter db = SoapboxDBAdapter.getInstance(app);
        SoapboxMetadata metadata = new SoapboxMetadata(77, SoapboxEntry.TYPE_POLL);
        metadata.readToken = "token-77";
        metadata.votedOption = "Summer";
        // Two writes under id 77; getAll then gives the state from the second write, with the
        // token and option set before the first one still present.
        db.updateOrInsert(metadata);
        metadata.upVote();
        metadata.report();
        db.updateOrInsert(metadata);

        SoapboxMetadata stored = db.getAll().get(77);
        assertEquals("token-77", stored.readToken);
        assertTrue(stored.isUpVoted());
        assertTrue(stored.isReported());
        assertEquals(SoapboxEntry.TYPE_POLL, stored.type);
        SoapboxEntry poll = entry(77, true);
        // A fresh SoapboxManager still finds the voted option, so hasUserVotedOption must read the
        // stored metadata; a different option gives false.
        assertTrue(new SoapboxManager(app).hasUserVotedOption(poll, "Summer"));
        assertFalse(new SoapboxManager(app).hasUserVotedOption(poll, "Winter"));
    }
}
