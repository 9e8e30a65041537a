/*
 * Runs commenting for Soapbox entries over shared preferences, a per-entry SoapboxComments cache
 * and one HTTPS client. Each action builds a JSON body around getBaseJsonObject and POSTs it to
 * the content host. A JsonCallback calls onJson only for a successful answer and otherwise maps
 * the refusal to an error code. Every listener callback is posted to the main-thread handler and
 * runs over a copy of the listener list. A comment sent before sign-in or terms acceptance is kept
 * and later replayed by onLoggedIn or acceptTOS.
 */
package com.elnovik.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.elnovik.connection.HTTPSConnection;
import com.elnovik.grow.AnalyticsManager;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.Comment;
import com.elnovik.model.LoginIdentity;
import com.elnovik.model.SoapboxComments;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.utilities.LogUtils;
import com.elnovik.utilities.SharedPreference;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.elnovik.grow.EventParameter.from;

/**
 * The user's commenting identity (kept in preferences), the comments loaded per Soapbox entry, and
 * the comment actions: post, reply, vote, report, delete and block.
 *
 * Error codes given to listeners: 0 = not logged in, 1 = terms not accepted, 2 = banned (with the
 * ban's end in milliseconds as a Long), 3 = bad words, 106 = the server refused the user's
 * sign-in, 105 = any other failure.
 */
public class CommentsManager {
    private static final String TAG = CommentsManager.class.getSimpleName();
    public static final String NETWORK_ANONYMOUS = "anonymous";
    public static final int MAX_COMMENT_LENGTH = 1000;
    private static final int ERROR_UNKNOWN = 105;
    private static final int ERROR_BAD_AUTHENTICATION = 106;
    private static CommentsManager instance;

    /**
     * Always the application context, because getInstance passes context.getApplicationContext().
     */
    private final Context context;
    private final HTTPSConnection client;
    /**
     * Bound to the main looper, so listener callbacks and replayed retries run on the main thread
     * whichever thread the network callback uses.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by its own monitor. Dispatch iterates a copy, so a listener may add or remove
     * listeners inside a callback.
     */
    private final List<BaseCommentListener> listeners = new ArrayList<>();
    /**
     * Keyed by entry id, and read or written only through methods synchronized on this manager.
     */
    private final LongSparseArray<SoapboxComments> soapboxComments = new LongSparseArray<>();
    /**
     * Holds at most one pending send; a later send made before sign-in or terms acceptance
     * replaces it.
     */
    private Runnable retryRunnable;
    /** The sign-in not yet told, kept while no listener hears it. */
    private Runnable loginNotice;

    private CommentsManager(Context context) {
        this.context = context;
        client = new HTTPSConnection(context);
    }

    /**
     * Only the first caller's context matters; later contexts are ignored.
     */
    public static synchronized CommentsManager getInstance(Context context) {
        if (instance == null) {
            instance = new CommentsManager(context.getApplicationContext());
        }
        return instance;
    }

    public static boolean isEnabled() {
        return !SharedPreference.readBoolean("comments_disabled", false);
    }

    /**
     * Signed in means a non-empty stored user name; the network and server key are not checked.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getUserName());
    }

    public static boolean isTOSAccepted() {
        return SharedPreference.readBoolean("comments_tos_accepted", false);
    }

    public static String getCurrentDisplayName() {
        return SharedPreference.readString("comments_display_name", "");
    }

    public static String getUserName() {
        return SharedPreference.readString("comments_user_name", "");
    }

    public static String getNetworkName() {
        return SharedPreference.readString("comments_network", "");
    }

    public static String getServerKey() {
        return SharedPreference.readString("comments_server_key", "");
    }

    public static boolean isLoggedInToSocialNetwork() {
        return isLoggedIn() && !NETWORK_ANONYMOUS.equals(getNetworkName());
    }

    public static boolean isLoggedInAnonymously() {
        return isLoggedIn() && NETWORK_ANONYMOUS.equals(getNetworkName());
    }

    /**
     * Written by onLoggedIn from the latest sign-in only: true when that sign-in returned both an
     * anonymous and a social identity.
     */
    public static boolean isAnonymousLinkedToSocial() {
        return SharedPreference.readBoolean("comments_anonymous_linked", false);
    }

    /** Whether the id is the user's name on any network the user signed in with. */
    public static boolean isCurrentUser(String authorNetworkID) {
        // The list holds every user name onLoggedIn has recorded, so comments from an earlier
        // identity still count as the user's own.
        return !TextUtils.isEmpty(authorNetworkID) && readList("comments_identities").contains(authorNetworkID);
    }

    /** The author, voter or reporter part of every request. */
    public static JsonObject getBaseJsonObject() {
        // Built afresh from preferences on each call, so a changed identity applies to the next
        // request; before sign-in every field is an empty string.
        JsonObject author = new JsonObject();
        author.addProperty("network", getNetworkName());
        author.addProperty("userName", getUserName());
        author.addProperty("displayName", getCurrentDisplayName());
        author.addProperty("serverKey", getServerKey());
        return author;
    }

    /**
     * Called after a sign-in with the identities it gave. The first becomes the current one;
     * listeners get the list when there is more than one to choose from.
     */
    public void onLoggedIn(final ArrayList<LoginIdentity> identities) {
        // With no identities nothing is stored, and listeners get 105.
        if (identities == null || identities.isEmpty()) {
            dispatchOnError(ERROR_UNKNOWN);
            return;
        }
        // Merges the new user names into the stored list without duplicates and keeps their order:
        // stored "a,b" plus identities b and c becomes "a,b,c".
        List<String> names = readList("comments_identities");
        boolean anonymous = false;
        boolean social = false;
        for (LoginIdentity identity : identities) {
            if (!names.contains(identity.userName)) {
                names.add(identity.userName);
            }
            // The flags cover only this sign-in, so the linked preference is overwritten rather
            // than accumulated.
            anonymous |= NETWORK_ANONYMOUS.equals(identity.network);
            social |= !NETWORK_ANONYMOUS.equals(identity.network);
        }
        SharedPreference.write("comments_identities", TextUtils.join(",", names));
        SharedPreference.write("comments_anonymous_linked", anonymous && social);
        // The first identity becomes current even when listeners are then offered a choice of
        // several.
        setIdentity(identities.get(0));
        AnalyticsManager.log("User logged in", from("Network", getNetworkName()));
        // LoginActivity is in front, so the screen that sent the user there is stopped and does not
        // listen: it is told, and what was sent before goes on, once it listens again.
        loginNotice = new Runnable() {
            @Override
            public void run() {
                // With one identity, listeners get (false, null); with several, they get (true,
                // the list).
                for (BaseCommentListener listener : copyListeners()) {
                    listener.onLogin(identities.size() > 1, identities.size() > 1 ? identities : null);
                }
                // The replay is posted from inside this runnable, so it runs only after every
                // listener has heard of the sign-in.
                executePendingRetries();
            }
        };
        // Delivered now if someone is listening; otherwise kept until addListener, replacing any
        // earlier undelivered notice.
        postLoginNotice();
    }

    private void postLoginNotice() {
        if (loginNotice != null && !copyListeners().isEmpty()) {
            handler.post(loginNotice);
            loginNotice = null;
        }
    }

    /**
     * Runs, once, what was sent before the user signed in or accepted the terms: a comment here, a
     * vote or report in SoapboxManager.
     */
    public void executePendingRetries() {
        // Posted rather than run inline, and cleared before it runs, so it runs at most once. If
        // the user still may not send, send stores a fresh retry and reports the error again.
        if (retryRunnable != null) {
            handler.post(retryRunnable);
            retryRunnable = null;
        }
        SoapboxManager.getInstance(context).executePendingRetries();
    }

    public void setIdentity(LoginIdentity identity) {
        // Overwrites all four identity values; the identity list, terms flag and ban time stay as
        // they were.
        SharedPreference.write("comments_network", identity.network);
        SharedPreference.write("comments_user_name", identity.userName);
        SharedPreference.write("comments_display_name", identity.displayName);
        SharedPreference.write("comments_server_key", identity.serverKey);
    }

    public void acceptTOS() {
        // The flag is written before the retries are posted, because send checks it again when
        // replayed.
        SharedPreference.write("comments_tos_accepted", true);
        executePendingRetries();
    }

    public boolean isBlocked(String authorNetworkID) {
        // Re-reads and splits the preference on every call, and filter calls this once per comment
        // and per ancestor.
        return !TextUtils.isEmpty(authorNetworkID) && readList("comments_blocked").contains(authorNetworkID);
    }

    /**
     * Hides the author's comments from now on, here and in the comments already loaded for the
     * entry. Returns false for an author without an id.
     */
    public boolean blockUser(String authorNetworkID, long itemId, int commentType, String displayName) {
        // Refuses an empty id and any of the user's own identities, returning false with nothing
        // stored.
        if (TextUtils.isEmpty(authorNetworkID) || isCurrentUser(authorNetworkID)) {
            return false;
        }
        List<String> blocked = readList("comments_blocked");
        // An author already blocked is not stored twice, but the cache is still refiltered.
        if (!blocked.contains(authorNetworkID)) {
            blocked.add(authorNetworkID);
            SharedPreference.write("comments_blocked", TextUtils.join(",", blocked));
        }
        // Only this entry's loaded comments are refiltered now; other cached entries keep their
        // old filtered lists until filtered again.
        SoapboxComments comments = getSoapboxComments(itemId);
        if (comments != null) {
            comments.filter(this, commentType);
        }
        AnalyticsManager.log("User blocked", from("Name", displayName));
        return true;
    }

    public synchronized SoapboxComments getSoapboxComments(long itemId) {
        return soapboxComments.get(itemId);
    }

    public synchronized void addSoapboxComments(SoapboxComments comments, long itemId, int commentType) {
        soapboxComments.put(itemId, comments);
    }

    /** True when the entry has comments and some of the loaded ones are hidden from the user. */
    public boolean hasAnyFilteredComments(int commentType, long itemId, int commentsCount) {
        SoapboxComments comments = getSoapboxComments(itemId);
        // Uses the count from the last filter run. With nothing loaded, a zero comment count or a
        // zero filtered count, the answer is false.
        return commentsCount > 0 && comments != null && comments.getFilteredCount() > 0;
    }

    public void addListener(BaseCommentListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        postLoginNotice();
    }

    public void removeListener(BaseCommentListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * A comment must hold text of at most MAX_COMMENT_LENGTH characters, from a user who is not
     * banned (reported to listeners). Sign-in and the terms are checked when it is sent.
     */
    public boolean isValidComment(String text, long itemId) {
        // The ban check runs first and reports error 2 with the stored end time even for valid
        // text. The default 0, and any past time, mean no ban.
        long bannedUntil = SharedPreference.readLong("comments_banned_until", 0);
        if (bannedUntil > System.currentTimeMillis()) {
            dispatchOnError(2, bannedUntil);
            return false;
        }
        // Whitespace-only text fails. The length limit applies to the text as given, not trimmed,
        // so spaces count toward it.
        return text != null && !TextUtils.isEmpty(text.trim()) && text.length() <= MAX_COMMENT_LENGTH;
    }

    public void post(String text, SoapboxEntry entry) {
        send(text, null, CommentPostData.createWithSoapboxIds(entry));
    }

    public void reply(String text, long inReplyTo, CommentPostData data) {
        // The reply target is boxed to Long so that send can tell a reply from a top-level comment
        // by null.
        send(text, inReplyTo, data);
    }

    private void send(final String text, final Long inReplyTo, final CommentPostData data) {
        // Checked when the request would go out, so a replayed send is checked again.
        if (!isLoggedIn() || !isTOSAccepted()) {
            // Sent once the user signs in and accepts the terms (executePendingRetries); only the
            // latest is kept.
            retryRunnable = new Runnable() {
                @Override
                public void run() {
                    send(text, inReplyTo, data);
                }
            };
            // Not being signed in takes precedence: error 0 even when the terms are also
            // unaccepted, and 1 only for a signed-in user.
            dispatchOnError(isLoggedIn() ? 1 : 0);
            return;
        }
        JsonObject root = new JsonObject();
        JsonObject comment = new JsonObject();
        comment.addProperty("text", text);
        if (inReplyTo != null) {
            comment.addProperty("inReplyTo", inReplyTo);
        }
        root.add("comment", comment);
        root.add("author", getBaseJsonObject());
        // For a post with id 42, the address is the content host followed by
        // "api/post_add_comment/42.json".
        client.postDataAsync(url(data.kind() + "_add_comment/" + data.itemId), root.toString(), new JsonCallback() {
            @Override
            void onJson(JsonObject json) {
                // The server's copy of the comment, with its id and counts, is what gets cached
                // and passed to listeners.
                Comment posted = new Gson().fromJson(json.get("comment"), Comment.class);
                int position;
                // Locked on the manager, the same monitor that getSoapboxComments and
                // addSoapboxComments use, so two answers cannot each create a cache for the entry.
                synchronized (CommentsManager.this) {
                    SoapboxComments comments = getSoapboxComments(data.itemId);
                    if (comments == null) {
                        comments = new SoapboxComments();
                        addSoapboxComments(comments, data.itemId, data.commentType);
                    }
                    // A reply whose parent is not in the cache is added as a top-level comment at
                    // the end, yet listeners still hear onReplied. The position is the comment's
                    // index in the filtered list.
                    position = comments.add(posted, inReplyTo == null ? null : comments.find(inReplyTo));
                }
                AnalyticsManager.log(inReplyTo == null ? "User commented" : "User replied", from("Type", data.kind()));
                dispatchOnPosted(posted, position, data.itemId, inReplyTo != null);
            }
        });
    }

    /**
     * Votes a comment up or down. The counts change at once and are replaced by the server's; a
     * refused vote restores them. A second vote in the same direction is ignored.
     */
    public void vote(final Comment comment, int authorType, final boolean upVote, final long itemId) {
        // Unlike send, a vote made before sign-in is not kept for a retry.
        if (!isLoggedIn()) {
            dispatchOnError(0);
            return;
        }
        // Saved so that a refused vote can be rolled back exactly.
        final int previous = comment.userVote;
        final int oldUp = comment.upVotes;
        final int oldDown = comment.downVotes;
        // Repeating the current vote sends nothing and tells no listener.
        if (previous == (upVote ? 1 : -1)) {
            return;
        }
        // Switching takes back the old vote before adding the new one: up 5 and down 2 with an
        // up-vote, followed by a down-vote, gives up 4 and down 3.
        if (previous == 1) comment.upVotes--;
        if (previous == -1) comment.downVotes--;
        if (upVote) comment.upVotes++;
        else comment.downVotes++;
        comment.userVote = upVote ? 1 : -1;

        JsonObject root = new JsonObject();
        JsonObject vote = new JsonObject();
        vote.addProperty("up", upVote);
        vote.addProperty("commentType", authorType);
        vote.addProperty("itemID", itemId);
        root.add("vote", vote);
        root.add("voter", getBaseJsonObject());
        client.postDataAsync(url("comment_vote/" + comment.getId()), root.toString(), new JsonCallback() {
            @Override
            void onJson(JsonObject json) {
                // Only the counts come from the server; userVote keeps the value set above.
                comment.upVotes = json.get("upVotes").getAsInt();
                comment.downVotes = json.get("downVotes").getAsInt();
                dispatchOnVoted(comment, upVote, itemId);
            }

            @Override
            void onFailed(JsonObject json) {
                // Also runs for network errors, which reach onFailed with null: listeners hear
                // onVoted with the restored counts, then the mapped error.
                comment.userVote = previous;
                comment.upVotes = oldUp;
                comment.downVotes = oldDown;
                dispatchOnVoted(comment, upVote, itemId);
                super.onFailed(json);
            }
        });
    }

    /** Sends a report; listeners hear onReported once the server takes it. */
    public boolean report(final Comment comment, int authorType, final CommentPostData data) {
        // When not signed in, this gives error 0 and false. True means only that the request went
        // out.
        if (!isLoggedIn()) {
            dispatchOnError(0);
            return false;
        }
        JsonObject root = new JsonObject();
        JsonObject report = new JsonObject();
        report.addProperty("itemID", data.itemId);
        report.addProperty("commentType", authorType);
        // Null when the data came from createWithSoapboxIds, which leaves title unset.
        report.addProperty("title", data.title);
        root.add("report", report);
        root.add("reporter", getBaseJsonObject());
        // A success changes no local state; a refusal goes through the default error mapping.
        client.postDataAsync(url("comment_report_abuse/" + comment.getId()), root.toString(), new JsonCallback() {
            @Override
            void onJson(JsonObject json) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BaseCommentListener listener : copyListeners()) {
                            listener.onReported(comment, data.itemId);
                        }
                    }
                });
            }
        });
        return true;
    }

    /** Deletes one of the user's own comments, with its replies; others' comments give false. */
    public boolean delete(Comment comment, CommentPostData data) {
        // Only comments by one of the user's recorded identities can be deleted here.
        if (!isCurrentUser(comment.getAuthorNetworkID())) {
            return false;
        }
        SoapboxComments comments = getSoapboxComments(data.itemId);
        // Removed from the cache before the server answers and not restored if it refuses; a
        // refusal reaches listeners only as an error code.
        if (comments != null) {
            comments.remove(comment);
        }
        client.postDataAsync(url("delete_comment/" + comment.getId()), getBaseJsonObject().toString(), new JsonCallback() {
            @Override
            void onJson(JsonObject json) {
                LogUtils.LOGI(TAG, "Deleted comment");
            }
        });
        return true;
    }

    private static String url(String path) {
        // Joins the host and path without checks: host H and path p give H + "api/" + p + ".json".
        return LocaleManager.getInstance().getCurrentLocale().getContentHost() + "api/" + path + ".json";
    }

    private static List<String> readList(String key) {
        String value = SharedPreference.readString(key, "");
        // An empty value gives an empty list. Otherwise the comma-split parts go into a new
        // ArrayList, which callers may extend before writing it back.
        return TextUtils.isEmpty(value) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(value.split(",")));
    }

    private List<BaseCommentListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    private void dispatchOnPosted(final Comment comment, final int position, final long itemId, final boolean reply) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BaseCommentListener listener : copyListeners()) {
                    if (reply) listener.onReplied(comment, position, itemId);
                    else listener.onPosted(comment, position, itemId);
                }
            }
        });
    }

    private void dispatchOnVoted(final Comment comment, final boolean upVote, final long itemId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BaseCommentListener listener : copyListeners()) {
                    listener.onVoted(comment, upVote, itemId);
                }
            }
        });
    }

    /**
     * The details are passed through unchanged; for error 2 they hold the ban's end as a Long.
     */
    private void dispatchOnError(final int error, final Object... details) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BaseCommentListener listener : copyListeners()) {
                    listener.onError(error, details);
                }
            }
        });
    }

    /**
     * Reads a {"success": ...} answer. A refusal is mapped to an error code: "banned" (with
     * "bannedUntil" in milliseconds) to 2, a message about bad words to 3, "Bad authentication" to
     * 106, anything else to 105.
     */
    private abstract class JsonCallback implements Callback {
        abstract void onJson(JsonObject json);

        /**
         * A null body, as after an IO error or an unparsable answer, maps to 105.
         */
        void onFailed(JsonObject json) {
            String error = json != null && json.has("error") ? json.get("error").getAsString() : "";
            // A stored ban end makes isValidComment refuse comments until that time. "banned"
            // without "bannedUntil" falls through to 105.
            if ("banned".equals(error) && json.has("bannedUntil")) {
                long bannedUntil = json.get("bannedUntil").getAsLong();
                SharedPreference.write("comments_banned_until", bannedUntil);
                dispatchOnError(2, bannedUntil);
            } else if (error.contains("bad words")) {
                dispatchOnError(3);
            } else if ("Bad authentication".equals(error)) {
                dispatchOnError(ERROR_BAD_AUTHENTICATION);
            } else {
                dispatchOnError(ERROR_UNKNOWN);
            }
        }

        @Override
        public void onFailure(Request request, IOException e) {
            LogUtils.LOGE(TAG, "Request failed: " + e);
            // Network errors share the refusal path with a null body, so unless a subclass
            // overrides onFailed they always end in 105.
            onFailed(null);
        }

        @Override
        public void onResponse(Response response) throws IOException {
            // The body can be read only once, so it is kept as a string for both parsing and the
            // log.
            String body = response.body().string();
            JsonObject json = null;
            try {
                json = new JsonParser().parse(body).getAsJsonObject();
            } catch (RuntimeException e) {
                LogUtils.LOGE(TAG, "Bad answer: " + body);
            }
            // Needs both an HTTP 2xx status and "success": true. A non-2xx answer with a JSON body
            // still reaches onFailed, so its error text is mapped.
            if (response.isSuccessful() && json != null && json.has("success") && json.get("success").getAsBoolean()) {
                // onJson runs on the network callback's thread; the handlers that notify listeners
                // post to the main thread themselves.
                onJson(json);
            } else {
                onFailed(json);
            }
        }
    }

    /** Listens to comment events; every callback is empty, so listeners override what they need. */
    public static class BaseCommentListener {
        public void onError(int errorCode, Object... details) {
        }

        public void onReplied(Comment comment, int position, long postId) {
        }

        public void onPosted(Comment comment, int position, long postId) {
        }

        public void onLogin(boolean allIdentities, ArrayList<LoginIdentity> loginIdentities) {
        }

        public void onVoted(Comment comment, boolean vote, long postId) {
        }

        public void onReported(Comment comment, long postId) {
        }
    }
}
