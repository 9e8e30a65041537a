/*
 * Runs the Soapbox feature of posts and polls: it creates, edits, deletes, reports and votes on
 * entries, and fetches poll results. Each action first checks login and, for most, network state,
 * builds a JSON body and sends it asynchronously through HTTPSConnection. The server's answer then
 * updates the entry and a per-entry metadata cache that is loaded from SoapboxDBAdapter at
 * construction and written back through it. Outcomes go to registered SoapboxListener objects,
 * always posted to the main thread. Endpoint templates are static strings rebuilt from the current
 * locale by updateURLs, which the constructor calls.
 */
package com.elnovik.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.elnovik.R;
import com.elnovik.connection.HTTPSConnection;
import com.elnovik.database.SoapboxDBAdapter;
import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.grow.AnalyticsManager;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.PollResult;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.model.SoapboxMetadata;
import com.elnovik.tasks.GetPollResultsTask;
import com.elnovik.utilities.NetworkUtil;
import com.elnovik.viewadapters.v2.SoapboxActionListener;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static com.elnovik.grow.EventParameter.from;
import static com.elnovik.utilities.LogUtils.LOGE;
import static com.elnovik.utilities.LogUtils.LOGI;
import static com.elnovik.utilities.LogUtils.LOGV;
import static com.elnovik.utilities.LogUtils.LOGW;

/**
 * One shared instance serves the app through getInstance. Network callbacks arrive off the main
 * thread, and this class reaches listeners only through its main-thread handler.
 */
public class SoapboxManager {
    public static final String TAG = SoapboxManager.class.getCanonicalName();
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SoapboxManager instance;
    /**
     * Built on the first call to isSupported and reused after that.
     */
    private static ArrayList<String> supportedLanguages;

    /**
     * Codes passed as the first argument of SoapboxListener.onError. checkError and assertLogin
     * choose among them, and so do the request callbacks.
     */
    public static final int ERROR_CANNOT_VOTE_SELF_POST = 100;
    public static final int ERROR_CANNOT_VOTE_TWICE = 101;
    public static final int ERROR_POLL_STILL_OPEN = 102;
    public static final int ERROR_BAD_WORDS = 103;
    public static final int ERROR_NO_CONNECTION = 104;
    public static final int ERROR_UNKNOWN = 105;
    public static final int ERROR_NOT_LOGGED_IN = 106;

    private final Context context;
    private final CommentsManager commentsMgr;
    private final HTTPSConnection client;
    /**
     * Keyed by entry id. vote, castPollVote and report change entries here before the server
     * answers. Changes reach the database only where updateOrInsert is called.
     */
    private final LongSparseArray<SoapboxMetadata> metadatas;
    /**
     * Only touched inside runnables posted to the main-thread handler, and also guarded by its own
     * monitor.
     */
    private final List<SoapboxListener> listeners;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread even though OkHttp
     * delivers responses on its own threads.
     */
    private final Handler handler;
    /**
     * Gets an id when delete sends its request, before any response. Nothing in this class removes
     * ids.
     */
    private final ArrayList<Long> deletedIds;
    /**
     * Holds at most one pending action. A later failed login check replaces an earlier one.
     * executePendingRetries posts and clears it.
     */
    private Runnable retryRunnable;


    /**
     * These initial values are computed when the class loads. updateURLs recomputes them with the
     * rest of the templates.
     */
    private static String URL_BASE = LocaleManager.getInstance().getCurrentLocale().getContentHost();
    private static String URL_BASE_HTTPS = LocaleManager.getInstance().getCurrentLocale().getContentHost().replace("http", "https");
    /**
     * %1$s is filled with the locale's subsystem by whoever formats this public template.
     */
    public static String URL_GET_USER_GENERATED_CONTENT = URL_BASE + "api/%1$s/get_user_generated_content.json";
    private static String URL_CREATE_POST;
    private static String URL_CREATE_POLL;
    private static String URL_POLL_UPVOTE;
    private static String URL_POST_UPVOTE;
    private static String URL_POLL_DOWNVOTE;
    private static String URL_POST_DOWNVOTE;
    private static String URL_POLL_REPORT;
    private static String URL_POST_REPORT;
    private static String URL_CAST_POLL_VOTE;
    public static String URL_GET_POST;
    public static String URL_GET_POLL_RESULTS;
    public static String URL_GET_POLL_RESULTS_WITH_TOKEN;
    public static String URL_POLL_DELETE;
    public static String URL_POST_DELETE;
    public static String URL_POST_EDIT;

    /**
     * Keeps only the application context, so the long-lived shared instance never holds an
     * Activity. Metadata is read from the database once here. Later changes are kept in memory and
     * written back through updateOrInsert.
     */
    public SoapboxManager(Context context) {
        this.context = context.getApplicationContext();
        this.commentsMgr = CommentsManager.getInstance(this.context);
        this.client = new HTTPSConnection(this.context);
        this.metadatas = SoapboxDBAdapter.getInstance(this.context).getAll();
        this.listeners = new ArrayList<>();
        this.handler = new Handler(Looper.getMainLooper());
        this.deletedIds = new ArrayList<>();
        updateURLs();
    }

    /**
     * The context matters only on the first call. Later calls return the existing instance and
     * ignore the argument.
     */
    public static SoapboxManager getInstance(Context context) {
        return instance == null ? (instance = new SoapboxManager(context)) : instance;
    }

    /**
     * Call after a locale change so new requests go to the new content host. Write endpoints use
     * the https base and read endpoints use the plain base. Templates with %1$s take the locale
     * subsystem, %1$d takes an entry id, and the token template also takes the read token as %2$s.
     */
    public static void updateURLs() {
        URL_BASE = LocaleManager.getInstance().getCurrentLocale().getContentHost();
        URL_BASE_HTTPS = LocaleManager.getInstance().getCurrentLocale().getContentHost().replace("http", "https");
        URL_GET_USER_GENERATED_CONTENT = URL_BASE + "api/%1$s/get_user_generated_content.json";
        URL_CREATE_POST = URL_BASE_HTTPS + "api/%1$s/create_post.json";
        URL_CREATE_POLL = URL_BASE_HTTPS + "api/%1$s/create_poll.json";
        URL_POLL_UPVOTE = URL_BASE_HTTPS + "api/poll_up_vote/%1$d.json";
        URL_POST_UPVOTE = URL_BASE_HTTPS + "api/post_up_vote/%1$d.json";
        URL_POLL_DOWNVOTE = URL_BASE_HTTPS + "api/poll_down_vote/%1$d.json ";
        URL_POST_DOWNVOTE = URL_BASE_HTTPS + "api/post_down_vote/%1$d.json ";
        URL_POLL_REPORT = URL_BASE_HTTPS + "api/poll_report_abuse/%1$d.json";
        URL_POST_REPORT = URL_BASE_HTTPS + "api/post_report_abuse/%1$d.json";
        URL_CAST_POLL_VOTE = URL_BASE_HTTPS + "api/cast_poll_vote.json";
        URL_GET_POST = URL_BASE + "api/get_post/%1$d.json";
        URL_GET_POLL_RESULTS = URL_BASE + "api/get_poll_results/%1$d.json";
        URL_GET_POLL_RESULTS_WITH_TOKEN = URL_BASE + "api/get_poll_results/%1$d.json?readToken=%2$s";
        URL_POLL_DELETE = URL_BASE_HTTPS + "api/delete_poll/%1$d.json";
        URL_POST_DELETE = URL_BASE_HTTPS + "api/delete_post/%1$d.json";
        URL_POST_EDIT = URL_BASE_HTTPS + "api/edit_post/%1$d.json";
    }

    /**
     * expirationDate comes in milliseconds and is sent in seconds. On success a local SoapboxEntry
     * is built from the values sent plus the server's pollID, so listeners can show it without
     * fetching it again. A non-2xx HTTP response dispatches nothing.
     */
    public void createPoll(final String title, final List<String> options, long expirationDate) {
        if (!assertLogin()) {
            return;
        }
        AnalyticsManager.log("User posted", from("Type", "Poll"), from("Options count", options.size()), from("Duration", expirationDate));

        // create json object to send to server
        JsonObject root = new JsonObject();
        JsonObject poll = new JsonObject();
        JsonObject author = CommentsManager.getBaseJsonObject();
        JsonArray optionsArray = new JsonArray();
        for (String option : options) {
            optionsArray.add(option);
        }
        poll.addProperty("title", title);
        // Example: 86,400,000 ms (one day) becomes 86,400 seconds. The same value is stored on the
        // local entry below.
        long expiationInSeconds = TimeUnit.MILLISECONDS.toSeconds(expirationDate);
        poll.addProperty("expirationDate", expiationInSeconds);
        poll.add("options", optionsArray);
        root.add("poll", poll);
        root.add("author", author);

        // The subsystem is read at call time, so it follows the current locale.
        String URL = String.format(URL_CREATE_POLL, LocaleManager.getInstance().getCurrentLocale().getSubsystem());
        client.postDataAsync(URL, root.toString(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LOGE(TAG, "Couldn't create poll");
                dispatchOnError(ERROR_UNKNOWN);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    try {
                        JsonObject jsonResponse = new JsonParser().parse(body).getAsJsonObject();
                        // When success is false, checkError turns the server's error text into an
                        // error code and dispatches it.
                        if (jsonResponse.get("success").getAsBoolean()) {
                            LOGI(TAG, "Create poll successfully " + body);
                            long pollID = jsonResponse.get("pollID").getAsLong();
                            SoapboxEntry entry = new SoapboxEntry();
                            entry.pollID = pollID;
                            entry.title = title;
                            entry.displayName = CommentsManager.getCurrentDisplayName();
                            entry.updateTime = System.currentTimeMillis();
                            entry.postTime = System.currentTimeMillis();
                            // The caller's list is reused, not copied. The cast requires it to be
                            // an ArrayList at runtime.
                            entry.options = (ArrayList) options;
                            entry.expirationDate = expiationInSeconds;
                            entry.authorNetwork = CommentsManager.getNetworkName();
                            entry.authorNetworkID = CommentsManager.getUserName();
                            dispatchOnEntryCreated(entry);
                        } else {
                            checkError(body);
                        }
                    } catch (JsonSyntaxException e) {
                        dispatchOnError(ERROR_UNKNOWN);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same flow as createPoll, but for a post with a title and body. The local entry uses the full
     * content as its preview text.
     */
    public void createPost(final String title, final String content) {
        if (!assertLogin()) {
            return;
        }
        AnalyticsManager.log("User posted", from("Type", "Post"));
        // create json object to send to server
        JsonObject root = new JsonObject();
        JsonObject post = new JsonObject();
        JsonObject author = CommentsManager.getBaseJsonObject();
        post.addProperty("title", title);
        post.addProperty("body", content);
        root.add("post", post);
        root.add("author", author);

        String URL = String.format(URL_CREATE_POST, LocaleManager.getInstance().getCurrentLocale().getSubsystem());
        client.postDataAsync(URL, root.toString(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LOGE(TAG, "Couldn't create post");
                dispatchOnError(ERROR_UNKNOWN);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    try {
                        JsonObject jsonResponse = new JsonParser().parse(body).getAsJsonObject();
                        if (jsonResponse.get("success").getAsBoolean()) {
                            LOGI(TAG, "Create post successfully " + body);
                            long postID = jsonResponse.get("postID").getAsLong();
                            SoapboxEntry entry = new SoapboxEntry();
                            entry.postID = postID;
                            entry.title = title;
                            entry.previewText = content;
                            entry.displayName = CommentsManager.getCurrentDisplayName();
                            entry.updateTime = System.currentTimeMillis();
                            entry.postTime = System.currentTimeMillis();
                            entry.authorNetwork = CommentsManager.getNetworkName();
                            entry.authorNetworkID = CommentsManager.getUserName();
                            dispatchOnEntryCreated(entry);
                        } else {
                            checkError(body);
                        }
                    } catch (JsonSyntaxException e) {
                        dispatchOnError(ERROR_UNKNOWN);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Open polls can only be queried with the readToken that castPollVote stores after a vote.
     * Expired polls are queried without one. For an open poll with no token the method logs and
     * returns without sending anything or notifying listeners.
     */
    public void getPollResult(final SoapboxEntry poll) {
        SoapboxMetadata metadata = metadatas.get(poll.getId());
        boolean expired = poll.isPollExpired();
        // poll is running - so we need to be able to take care of read token
        if (!expired && (metadata == null || TextUtils.isEmpty(metadata.readToken))) {
            LOGI(TAG, "Must have valid readToken for using get_poll_results api");
            return;
        }

        final String URL;
        // When the poll is not expired, the check above guarantees that metadata and its token are
        // present.
        if (expired) {
            URL = String.format(URL_GET_POLL_RESULTS, poll.getId());
        } else {
            URL = String.format(URL_GET_POLL_RESULTS_WITH_TOKEN, poll.getId(), metadata.readToken);
        }

        client.getDataAsync(URL, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LOGE(TAG, "Couldn't get poll results");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String body = response.body().string();
                        LOGV(TAG, "Poll results body " + body);

                        // Returns null for an empty or malformed body, which leads to checkError
                        // below.
                        GetPollResultsTask.PollResultResponse pollResultResponse = parsePollResultsResponse(body);

                        if (pollResultResponse != null && pollResultResponse.success) {
                            LOGI(TAG, "dispatching onPollResultsReceived");
                            // The passed entry object is updated in place and then dispatched, so
                            // listeners receive the same instance the caller holds.
                            poll.setFrom(pollResultResponse);
                            dispatchOnPollResultReceived(poll);
                        } else {
                            // The poll is passed as a detail, so onError receives the entry along
                            // with the code.
                            checkError(body, poll);
                        }
                    } catch (Exception ex) {
                        LOGE(TAG, "Error parsing server vote response");
                    }
                } else {
                    dispatchOnError(ERROR_UNKNOWN);
                }
            }
        });
    }

    /**
     * Returns false without sending when the user is not logged in (an automatic retry is stored),
     * when there is no connection, or when the cached metadata already records a vote. True means
     * only that the request was sent; the result comes through listeners.
     */
    public boolean castPollVote(final SoapboxEntry pollEntry, final String option) {
        if (!assertLogin()) {
            // Captures the poll and option, so executePendingRetries can repeat the call after
            // login.
            retryRunnable = new Runnable() {
                public void run() {
                    LOGI(TAG, String.format("Retrying castPollVote for poll %d with option %s", pollEntry.getId(), option));
                    castPollVote(pollEntry, option);
                }
            };
            return false;
        }

        if (!assertConnection()) {
            return false;
        }

        SoapboxMetadata metadata = metadatas.get(pollEntry.getId());

        // A repeat vote is stopped locally with no error dispatched.
        if (metadata != null && metadata.userCastedPollVote()) {
            return false;
        }

        if (metadata == null) {
            metadata = new SoapboxMetadata(pollEntry.getId(), SoapboxEntry.TYPE_POLL);
        }
        // The metadata goes into the map before the request, so the callback's updateMetadata
        // finds and updates this same object.
        metadatas.put(pollEntry.getId(), metadata);

        AnalyticsManager.log("User voted in a poll");

        // create json object to send to server
        JsonObject root = new JsonObject();
        JsonObject voter = CommentsManager.getBaseJsonObject();
        JsonObject vote = new JsonObject();
        vote.addProperty("forPoll", pollEntry.getId());
        vote.addProperty("option", option);
        root.add("voter", voter);
        root.add("vote", vote);

        client.postDataAsync(URL_CAST_POLL_VOTE, root.toString(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LOGE(TAG, "Couldn't cast vote for poll");
                dispatchOnError(ERROR_UNKNOWN);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String body = response.body().string();
                        LOGV(TAG, "pollResults body = " + body);

                        PollResult pollResult = parseCastPollResponse(body);
                        if (pollResult != null) {
                            if (pollResult.success) {
                                // The total is bumped locally by one rather than read from the
                                // server.
                                pollEntry.totalVotes ++;
                                updateMetadata(pollResult);
                                pollEntry.pollResult = pollResult;
                                dispatchOnPollResultReceived(pollEntry);
                            } else {
                                LOGI(TAG, "Error ->" + pollResult.error);
                                // Even on this error the server returns a read token, which is
                                // saved. Later, hasUserCastedVote and getPollResult then work for
                                // this poll.
                                if ("Can't vote twice".equals(pollResult.error)) {
                                    updateMetadata(pollResult);
                                    pollEntry.pollResult = pollResult;
                                    dispatchOnError(ERROR_CANNOT_VOTE_TWICE, pollEntry, pollResult);
                                } else {
                                    dispatchOnError(ERROR_UNKNOWN);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        LOGE(TAG, "Error parsing server vote response");
                    }
                } else {
                    dispatchOnError(ERROR_UNKNOWN);
                }
            }

            // Writes the token and chosen option onto the cached metadata and saves it. When an
            // object is found in the map, the in-memory copy changes too because it is the same
            // instance.
            void updateMetadata(PollResult pollResult) {
                SoapboxMetadata metadata = metadatas.get(pollEntry.getId());
                if (metadata == null) {
                    metadata = new SoapboxMetadata(pollEntry.getId(), SoapboxEntry.TYPE_POLL);
                }
                metadata.readToken = pollResult.readToken;
                metadata.votedOption = option;
                SoapboxDBAdapter.getInstance(SoapboxManager.this.context).updateOrInsert(metadata);
            }
        });

        return true;
    }

    /**
     * Applies the vote optimistically to counts and metadata, then sends it and restores both if
     * the request fails. Returns false, with nothing sent, when the user is not logged in (retry
     * stored), owns the entry on any network, has no connection, or repeats the current vote
     * direction.
     */
    public boolean vote(final SoapboxEntry entry, final boolean upVote) {
        if (!assertLogin()) {
            retryRunnable = new Runnable() {
                public void run() {
                    LOGI(TAG, "Retrying vote");
                    vote(entry, upVote);
                }
            };
            return false;
        }

        // isCurrentUser checks the author id against any of the user's networks, not only the
        // current one.
        if (CommentsManager.isCurrentUser(entry.authorNetworkID)) {
            dispatchOnError(ERROR_CANNOT_VOTE_SELF_POST);
            return false;
        }

        if (!assertConnection()) {
            return false;
        }

        SoapboxMetadata metadata = metadatas.get(entry.getId());

        if (metadata != null) {
            // already up voted
            if (metadata.isUpVoted() && upVote) {
                return false;
            }
            // already down voted
            if (metadata.isDownVoted() && !upVote) {
                return false;
            }
        }

        // Snapshot taken before any change, used by undo in the callback.
        final int oldUpVotes = entry.upVotes;
        final int oldDownVotes = entry.downVotes;
        final SoapboxMetadata copyMetadata = new SoapboxMetadata(metadata);

        int status;
        if (upVote) {
            status = SoapboxMetadata.STATUS_UPVOTED;
        } else {
            status = SoapboxMetadata.STATUS_DOWNVOTED;
        }

        // if metadata was null, make a new one and just vote once
        if (metadata == null) {
            metadata = new SoapboxMetadata(entry.getId(), status, SoapboxMetadata.typeOf(entry));
        }
        // otherwise, if user clicks up and down, it counts as two votes in opposite directions
        else if (metadata.isUpVoted() && !upVote) {
            entry.upVotes--;
        } else if (metadata.isDownVoted() && upVote) {
            entry.downVotes--;
        }
        metadatas.put(entry.getId(), metadata);

        // this has to come AFTER the code above
        if (upVote) {
            metadata.upVote();
            entry.upVotes++;
        } else {
            metadata.downVote();
            entry.downVotes++;
        }

        final SoapboxMetadata finalMetadata = metadata;
        String action = upVote ? "upvoted" : "downvoted";
        String eventName = String.format("User %s a post", action);
        String type = entry.isPoll() ? "Poll" : "Post";
        AnalyticsManager.log(eventName, from("Type", type));

        JsonObject jsonObject = CommentsManager.getBaseJsonObject();
        // The nested conditional picks one of four templates: poll or post, each with an up or
        // down variant.
        String URL = String.format(entry.isPoll() ? upVote ? URL_POLL_UPVOTE : URL_POLL_DOWNVOTE
                : upVote ? URL_POST_UPVOTE : URL_POST_DOWNVOTE, entry.getId());

        client.postDataAsync(URL, jsonObject.toString(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LOGE(TAG, "Couldn't create post");
                e.printStackTrace();
                // The counts and metadata are restored at once on the network thread. The error
                // reaches listeners later on the main thread.
                undo();
                dispatchOnError(ERROR_UNKNOWN, entry);
            }


            // Puts back the counts and the metadata snapshot both in the map and in the database,
            // so a restart does not show the rejected vote.
            private void undo() {
                entry.upVotes = oldUpVotes;
                entry.downVotes = oldDownVotes;
                SoapboxManager.this.metadatas.put(entry.getId(), copyMetadata);
                SoapboxDBAdapter.getInstance(SoapboxManager.this.context).updateOrInsert(copyMetadata);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    LOGI(TAG, "Voted soapbox entry successfully");
                    String responseBody = response.body().string();
                    // On success the local counts are replaced by the server's totals, and only
                    // then is the new metadata persisted.
                    if (updateVoteResponse(responseBody, entry)) {
                        SoapboxDBAdapter.getInstance(SoapboxManager.this.context).updateOrInsert(finalMetadata);
                        dispatchOnPollVoted(entry, upVote);
                    } else {
                        LOGE(TAG, "Cant vote soapbox entry");
                        checkError(responseBody, entry);
                        // checkError runs first with the entry as a detail, so the dispatched
                        // error carries it. The restore follows.
                        undo();
                    }
                } else {
                    undo();
                    dispatchOnError(ERROR_UNKNOWN, entry);
                }
            }
        });
        return true;
    }

    /**
     * Delegates to CommentsManager with the entry's author, id, comment type and display name.
     * Returns false when there is no entry or no author id.
     */
    public boolean block(SoapboxEntry entry) {
        if (entry != null && !TextUtils.isEmpty(entry.authorNetworkID)) {
            return commentsMgr.blockUser(entry.authorNetworkID, entry.getId(), entry.getCommentType(), entry.displayName);
        }
        return false;
    }

    /**
     * Only the owner under the current network's user name may edit, and only posts. Returns true
     * once the request is sent. On success the title, preview and body of the passed entry are
     * replaced with the new text before listeners hear of it.
     */
    public boolean editPost(@NonNull final SoapboxEntry entry, final String title, final String content) {
        if (!assertLogin()) return false;

        if (!isEntryOwner(entry)) {
            LOGW(TAG, "Called edit while without ownership of the post");
            return false;
        }

        if (entry.isPoll()) {
            LOGW(TAG, "Called edit post with a poll :|");
            return false;
        }

        if (!assertConnection()) return false;

        JsonObject root = new JsonObject();
        JsonObject post = new JsonObject();
        JsonObject author = CommentsManager.getBaseJsonObject();
        post.addProperty("title", title);
        post.addProperty("body", content);
        root.add("post", post);
        root.add("author", author);

        String URL = String.format(URL_POST_EDIT, entry.getId());
        client.postDataAsync(URL, root.toString(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LOGI(TAG, "Error report " + e.getMessage());
                dispatchOnError(ERROR_UNKNOWN);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    JsonElement element = new JsonParser().parse(body);
                    // The success field is read from the top-level object of the response.
                    boolean success = element.getAsJsonObject().getAsJsonPrimitive("success").getAsBoolean();
                    if (success) {
                        entry.title = title;
                        entry.previewText = content;
                        entry.body = content;
                        dispatchOnPostEdited(entry);
                        LOGI(TAG, "Edited successfully");
                    } else {
                        String error = element.getAsJsonObject().getAsJsonPrimitive("error").getAsString();
                        LOGE(TAG, error);
                        checkError(body);
                    }
                }
            }
        });
        return true;
    }

    /**
     * Uses the same ownership rule as editPost. A poll or post endpoint is chosen by entry type.
     * Returns true once the request is sent, and listeners get onEntryDeleted on success.
     */
    public boolean delete(final SoapboxEntry entry) {
        if (!assertLogin()) {
            retryRunnable = new Runnable() {
                public void run() {
                    LOGI(TAG, "Retrying delete");
                    delete(entry);
                }
            };
            return false;
        }

        if (!isEntryOwner(entry)) {
            LOGW(TAG, "Called delete while without ownership of the post");
            return false;
        }

        if (!assertConnection()) return false;

        JsonObject jsonObject = CommentsManager.getBaseJsonObject();
        String URL = String.format(entry.isPoll() ? URL_POLL_DELETE : URL_POST_DELETE, entry.getId());

        // The id is recorded before the request, so isDeleted reports true while the request is
        // still pending.
        deletedIds.add(entry.getId());
        client.postDataAsync(URL, jsonObject.toString(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LOGI(TAG, "Error report " + e.getMessage());
                dispatchOnError(ERROR_UNKNOWN);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    JsonElement element = new JsonParser().parse(body);
                    boolean success = element.getAsJsonObject().getAsJsonPrimitive("success").getAsBoolean();
                    if (success) {
                        dispatchOnEntryDeleted(entry);
                        LOGI(TAG, "Deleted soapbox entry");
                    } else {
                        String error = element.getAsJsonObject().getAsJsonPrimitive("error").getAsString();
                        LOGE(TAG, error);
                        checkError(body);
                    }
                }
            }
        });
        return true;
    }

    /**
     * The report is recorded in the map and the database before the request, so isReported is true
     * at once whatever the server answers. The response is only logged. Neither a failure nor a
     * rejection reaches listeners.
     */
    public boolean report(final SoapboxEntry entry) {
        if (!assertLogin()) {
            // Captures the entry, so executePendingRetries can repeat the report after login.
            retryRunnable = new Runnable() {
                public void run() {
                    LOGI(TAG, "Retrying delete");
                    report(entry);
                }
            };
            return false;
        }

        if (!assertConnection()) return false;

        SoapboxMetadata metadata = metadatas.get(entry.getId());
        if (metadata == null) {
            metadata = new SoapboxMetadata(entry.getId(), SoapboxMetadata.typeOf(entry));
        }
        metadata.report();
        metadatas.put(entry.getId(), metadata);
        SoapboxDBAdapter.getInstance(context).updateOrInsert(metadata);

        JsonObject jsonObject = CommentsManager.getBaseJsonObject();
        String URL = String.format(entry.isPoll() ? URL_POLL_REPORT : URL_POST_REPORT, entry.getId());
        AnalyticsManager.log("User reported abuse for a post", from("Name", entry.displayName),
                from("By", CommentsManager.getCurrentDisplayName()));
        client.postDataAsync(URL, jsonObject.toString(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LOGI(TAG, "Error report " + e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    JsonElement element = new JsonParser().parse(body);
                    boolean success = element.getAsJsonObject().getAsJsonPrimitive("success").getAsBoolean();
                    LOGI(TAG, "Reported soapbox entry");
                    if (!success) {
                        String error = element.getAsJsonObject().getAsJsonPrimitive("error").getAsString();
                        LOGE(TAG, error);
                    }
                }
            }
        });
        return true;
    }

    /**
     * Maps the server's error text to a code and dispatches it with the given details. "Poll is
     * still open for votes" is matched as a prefix, the three bad-word messages exactly, and
     * "duplicate key value" anywhere in the text counts as voting twice. An empty error dispatches
     * nothing. A body with no error field, or one that is not a JSON object, throws inside the
     * try; the exception is caught and nothing is dispatched. The returned code is ignored by the
     * callers here.
     */
    private int checkError(String response, Object... details) {
        try {
            JsonElement element = new JsonParser().parse(response);
            String error = element.getAsJsonObject().getAsJsonPrimitive("error").getAsString();
            LOGW(TAG, String.format("Error from server => %s", error));
            if (!TextUtils.isEmpty(error)) {
                if (error.startsWith("Poll is still open for votes")) {
                    dispatchOnError(ERROR_POLL_STILL_OPEN, details);
                    return ERROR_POLL_STILL_OPEN;
                } else if (error.equals("Title contains bad words") ||
                        error.equals("One of the options contains bad words") ||
                        error.equals("Body contains bad words")) {
                    dispatchOnError(ERROR_BAD_WORDS, details);
                    return ERROR_BAD_WORDS;
                } else if (error.contains("duplicate key value")) {
                    dispatchOnError(ERROR_CANNOT_VOTE_TWICE, details);
                    return ERROR_CANNOT_VOTE_TWICE;
                }
                dispatchOnError(ERROR_UNKNOWN, details);
                return ERROR_UNKNOWN;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ERROR_UNKNOWN;
    }

    /**
     * Reads success and both counts before looking at success. If any field is missing the
     * exception is caught and false is returned, even when success was true. The entry's counts
     * change only on success.
     */
    private boolean updateVoteResponse(String string, SoapboxEntry entry) {
        try {
            JsonElement je = new JsonParser().parse(string);
            boolean success = je.getAsJsonObject().getAsJsonPrimitive("success").getAsBoolean();
            int upVotes = je.getAsJsonObject().getAsJsonPrimitive("upVotes").getAsInt();
            int downVotes = je.getAsJsonObject().getAsJsonPrimitive("downVotes").getAsInt();
            if (success) {
                entry.upVotes = upVotes;
                entry.downVotes = downVotes;
            }
            return success;
        } catch (Exception ex) {
            LOGE(TAG, "Error parsing server vote response");
        }
        return false;
    }

    /**
     * Both checks may dispatch, so a user who is neither logged in nor has accepted the terms
     * produces two errors: ERROR_NOT_LOGGED_IN, then code 1. The state is read again for the
     * return value.
     */
    private boolean assertLogin() {
        if (!CommentsManager.isLoggedIn()) {
            dispatchOnError(ERROR_NOT_LOGGED_IN);
        }
        if (!CommentsManager.isTOSAccepted()) {
            dispatchOnError(1);
        }
        return CommentsManager.isLoggedIn() && CommentsManager.isTOSAccepted();
    }

    /**
     * Length is in milliseconds and must be above zero and at most 7 days (604,800,000 ms).
     * Example: exactly 7 days passes, 7 days plus 1 ms fails.
     */
    public static boolean isValidPollLength(long length) {
        return (length > 0 && length <= TimeUnit.DAYS.toMillis(7));
    }

    /**
     * Returns null for an empty or malformed body. Otherwise it returns the Gson mapping of the
     * whole body.
     */
    @Nullable
    public PollResult parseCastPollResponse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            return new Gson().fromJson(jsonString, new TypeToken<PollResult>() {}.getType());
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Same contract as parseCastPollResponse, for the get_poll_results response.
     */
    @Nullable
    public GetPollResultsTask.PollResultResponse parsePollResultsResponse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            return new Gson().fromJson(jsonString, new TypeToken<GetPollResultsTask.PollResultResponse>() {}.getType());
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Returns the nested post object only when success is true, and null for an empty body, a
     * false success or a JSON syntax error.
     */
    @Nullable
    public SoapboxEntry parseGetPostResponse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        JsonObject jsonResponse;
        try {
            jsonResponse = new JsonParser().parse(jsonString).getAsJsonObject();
            if (jsonResponse.get("success").getAsBoolean()) {
                JsonObject postObj = jsonResponse.getAsJsonObject("post");
                return new Gson().fromJson(postObj, new TypeToken<SoapboxEntry>() {}.getType());
            }
        } catch (JsonSyntaxException e) {
            return null;
        }
        return null;
    }

    /**
     * Expects the body to be a top-level JSON array of entries. Returns null for an empty or
     * malformed body.
     */
    @Nullable
    public List<SoapboxEntry> parseGetUserGeneratedContentResponse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            return new Gson().fromJson(jsonString, new TypeToken<ArrayList<SoapboxEntry>>() {}.getType());
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Returns null when this entry has no cached metadata.
     */
    public SoapboxMetadata getMetadata(long id) {
        return metadatas.get(id);
    }

    /**
     * Relies only on the cached metadata, so it is true right after castPollVote or loading from
     * the database.
     */
    public boolean hasUserCastedVote(SoapboxEntry model) {
        SoapboxMetadata metadata = metadatas.get(model.getId());
        return metadata != null && metadata.userCastedPollVote();
    }

    /**
     * The option must be non-null because equals is called on it.
     */
    public boolean hasUserVotedOption(SoapboxEntry model, String option) {
        SoapboxMetadata metadata = metadatas.get(model.getId());
        return hasUserCastedVote(model) && metadata != null && option.equals(metadata.votedOption);
    }

    /**
     * Registration is posted, not immediate, so dispatches already queued on the handler run
     * before this listener is added. Null listeners are ignored.
     */
    public void addListener(final SoapboxListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    synchronized (listeners) {
                        listeners.add(listener);
                    }
                }
            }
        });
    }

    /**
     * Also posted, so callbacks already queued ahead of it still reach this listener.
     */
    public void removeListener(final SoapboxListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    synchronized (listeners) {
                        listeners.remove(listener);
                    }
                }
            }
        });
    }

    /**
     * Every dispatch method follows this pattern. It posts to the main thread, walks the list by
     * index under its lock, and skips null slots. The entry is passed by reference, so later
     * changes to it are visible to listeners.
     */
    private void dispatchOnPollVoted(final SoapboxEntry pollEntry, final boolean isUpVote) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        if (listeners.get(i) != null) {
                            listeners.get(i).onPollVoted(pollEntry, isUpVote);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sent after a cast vote succeeds and after getPollResult succeeds; pollResult on the entry is
     * set in both cases.
     */
    private void dispatchOnPollResultReceived(final SoapboxEntry pollEntry) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        if (listeners.get(i) != null) {
                            listeners.get(i).onPollResultReceived(pollEntry);
                        }
                    }
                }
            }
        });
    }

    /**
     * Receives the locally built entry from createPoll or createPost.
     */
    private void dispatchOnEntryCreated(final SoapboxEntry entry) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        if (listeners.get(i) != null) {
                            listeners.get(i).onSoapboxEntryCreated(entry);
                        }
                    }
                }
            }
        });
    }

    /**
     * The same arguments reach every listener. Callers pass the entry, and sometimes the poll
     * result, in details; after some errors details is empty.
     */
    private void dispatchOnError(final int error, final Object... details) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        if (listeners.get(i) != null) {
                            listeners.get(i).onError(error, details);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sent only when the server reports success. The id was already added to deletedIds when the
     * request was sent.
     */
    private void dispatchOnEntryDeleted(final SoapboxEntry entry) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        if (listeners.get(i) != null) {
                            listeners.get(i).onEntryDeleted(entry);
                        }
                    }
                }
            }
        });
    }

    /**
     * By the time this runs the entry already holds the new title and body.
     */
    private void dispatchOnPostEdited(final SoapboxEntry entry) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (int i = 0; i < listeners.size(); i++) {
                        if (listeners.get(i) != null) {
                            listeners.get(i).onPostEdited(entry);
                        }
                    }
                }
            }
        });
    }

    /**
     * True only for polls whose results are not yet loaded and that can be fetched. A voted poll
     * has a stored read token, and an expired one needs none, which matches the two request forms
     * in getPollResult.
     */
    public boolean shouldFetchPollResults(@NonNull SoapboxEntry entry) {
        return entry.isPoll() && entry.pollResult == null && (hasUserCastedVote(entry) || entry.isPollExpired());
    }

    /**
     * Runs the stored action on the main thread and clears the slot. The action checks login again
     * and may store a new retry if it still fails.
     */
    public void executePendingRetries() {
        if (retryRunnable != null) {
            handler.post(retryRunnable);
            retryRunnable = null;
        }
    }

    /**
     * One click listener serves all four actions and routes by view id to the matching
     * SoapboxActionListener method. Owners see delete, and edit for posts only, but never report
     * or block. Everyone else sees report and block only.
     */
    public void updateBottomSheetVisibilities(LinearLayout bottomSheetView, final SoapboxEntry entry,
                                              final SoapboxActionListener listener) {
        View report = bottomSheetView.findViewById(R.id.action_report);
        View edit = bottomSheetView.findViewById(R.id.action_edit);
        View delete = bottomSheetView.findViewById(R.id.action_delete);
        View block = bottomSheetView.findViewById(R.id.action_block);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                if (viewId == R.id.action_report) {
                    listener.onEntryReportPressed(entry);
                } else if (viewId == R.id.action_delete) {
                    listener.onEntryDeletePressed(entry);
                } else if (viewId == R.id.action_edit) {
                    listener.onEntryEditPressed(entry);
                } else if (viewId == R.id.action_block) {
                    listener.onEntryBlockPressed(entry);
                }
            }
        };
        report.setOnClickListener(onClickListener);
        delete.setOnClickListener(onClickListener);
        edit.setOnClickListener(onClickListener);
        block.setOnClickListener(onClickListener);

        // Ownership here also counts authorship on any of the user's networks. editPost and delete
        // check only the current network's user name.
        if (isEntryOwner(entry) || isEntryOwnerOfAnyNetwork(entry)) {
            // current user can edit/delete their own posts, but not report them
            delete.setVisibility(View.VISIBLE);
            // only posts can be edited
            if (entry.isPost()) edit.setVisibility(View.VISIBLE);
            else edit.setVisibility(View.GONE);
            report.setVisibility(View.GONE);
            block.setVisibility(View.GONE);
        } else {
            delete.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
            report.setVisibility(View.VISIBLE);
            block.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares the current user name with the entry's author id. An entry with a null author id
     * does not match.
     */
    private static boolean isEntryOwner(SoapboxEntry entry) {
        return CommentsManager.getUserName().equals(entry.authorNetworkID);
    }

    public static boolean isEntryOwnerOfAnyNetwork(SoapboxEntry entry) {
        return CommentsManager.isCurrentUser(entry.authorNetworkID);
    }

    /**
     * Reflects only reports recorded by this device, through report or the database.
     */
    public boolean isReported(SoapboxEntry entry) {
        SoapboxMetadata metadata = getMetadata(entry.getId());
        return metadata != null && metadata.isReported();
    }

    /**
     * Covers only deletes requested in this process, since the list is not persisted.
     */
    public boolean isDeleted(SoapboxEntry entry) {
        return deletedIds.contains(entry.getId());
    }

    /**
     * Dispatches ERROR_NO_CONNECTION when the device has no network, so the callers only need to
     * return false.
     */
    private boolean assertConnection() {
        boolean hasConnection = true;
        if (!NetworkUtil.isNetworkAvailable(context)) {
            dispatchOnError(ERROR_NO_CONNECTION);
            hasConnection = false;
        }
        return hasConnection;
    }

    /**
     * The && binds tighter than ||, so this means a social-network login, or an anonymous login
     * linked to a social account.
     */
    public static boolean isAllowedToCompose() {
        return CommentsManager.isLoggedInToSocialNetwork() ||
                CommentsManager.isLoggedInAnonymously() &&
                        CommentsManager.isAnonymousLinkedToSocial();
    }

    /**
     * Returns false when Soapbox is disabled. It returns true when the locale manager is not
     * multi-language. Otherwise the app language must be en, ru or de, and if the device's foreign
     * locale is supported, the device language must be one of those too. Example: device language
     * fr with a supported foreign locale gives false; device de with app language ru gives true.
     */
    public static boolean isSupported() {
        boolean result = false;
        if (supportedLanguages == null) {
            supportedLanguages = new ArrayList<>();
            supportedLanguages.add("en");
            supportedLanguages.add("ru");
            supportedLanguages.add("de");
        }
        if (!ElnoVikApplication.isSoapboxDisabled()) {
            LocaleManager lm = LocaleManager.getInstance();
            if (!(lm.isMultiLanguage() && lm.isMultiLanguage())) {
                result = true;
            } else {
                // If the device's foreign locale is supported, its language must also be one Soapbox supports
                Locale locale = Locale.getDefault();
                if (!lm.isDeviceForeignLocaleSupported() ||
                    supportedLanguages.contains(locale.getLanguage())) {
                    String appLang = lm.getCurrentLocale().getLang();
                    result = supportedLanguages.contains(appLang);
                }
            }
        }
        return result;
    }

    /**
     * Every method is an empty default, so subclasses override only the events they need. Calls
     * always arrive on the main thread.
     */
    public static class SoapboxListener {
        public void onError(int error, Object... details) {
        }

        public void onPollVoted(SoapboxEntry entry, boolean isUpVote) {
        }

        public void onPollResultReceived(SoapboxEntry entry) {
        }

        public void onSoapboxEntryCreated(SoapboxEntry entry) {
        }

        public void onEntryDeleted(SoapboxEntry entry) {
        }

        public void onPostEdited(SoapboxEntry entry) {
        }
    }
}
