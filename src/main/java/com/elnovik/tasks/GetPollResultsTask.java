/*
 * Refreshes a poll entry in the background. The task takes a SoapboxEntry as its first parameter
 * and builds the poll-results URL, adding the read token from SoapboxManager metadata when one is
 * stored. It fetches that URL through the retrying execute and copies the votes and poll fields
 * from the parsed reply into the same entry object. onPostExecute then passes the updated entry to
 * the listener, or calls onError when no entry or no parsed poll came back.
 */
package com.elnovik.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.elnovik.model.PollResult;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.model.SoapboxMetadata;
import com.elnovik.social.SoapboxManager;
import com.elnovik.utilities.LogUtils;

import java.util.HashMap;

public class GetPollResultsTask extends RetryNetworkTask<Object, Object, SoapboxEntry> {

    /**
     * Parsed form of the poll-results reply, filled by SoapboxManager.parsePollResultsResponse.
     * poll carries the server's copy of the entry, and votes is copied into the entry's
     * PollResult.
     */
    public static class PollResultResponse {
        public boolean success;
        public HashMap<String, Integer> votes;
        public SoapboxEntry poll;
    }

    private final TaskListener<SoapboxEntry> listener;
    private static String TAG = GetPollResultsTask.class.getCanonicalName();

    public GetPollResultsTask(TaskListener<SoapboxEntry> listener, Context context) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected SoapboxEntry doInBackground(Object... params) {
        SoapboxEntry soapboxEntry = null;

        // Without a parameter, the task logs a warning and returns null, which onPostExecute turns
        // into listener.onError().
        if (params != null && params.length != 0) {
            soapboxEntry = (SoapboxEntry) params[0];
            SoapboxManager soapboxManager = SoapboxManager.getInstance(context);
            SoapboxMetadata metadata = soapboxManager.getMetadata(soapboxEntry.getId());

            boolean hasExpirationData = soapboxEntry.hasExpirationData();
            boolean pollExpired = soapboxEntry.isPollExpired();
            // This only logs. For a live poll that has expiration data but no metadata or an empty
            // token, the request is still sent, using the URL without a token that is chosen
            // below.
            if (!pollExpired && hasExpirationData && (metadata == null || TextUtils.isEmpty(metadata.readToken))) {
                LogUtils.LOGI(TAG, "Calling get_poll_results api without a valid readToken");
            }

            String url;
            // Missing metadata counts as an empty token. Either case selects URL_GET_POLL_RESULTS,
            // which is formatted with the entry ID alone.
            String readToken = metadata == null ? "" : metadata.readToken;
            if (!TextUtils.isEmpty(readToken)) {
                url = String.format(SoapboxManager.URL_GET_POLL_RESULTS_WITH_TOKEN, soapboxEntry.getId(), readToken);
            } else {
                url = String.format(SoapboxManager.URL_GET_POLL_RESULTS, soapboxEntry.getId());
            }
            String pollResponse = execute(url);
            PollResultResponse response = soapboxManager.parsePollResultsResponse(pollResponse);
            // If the fetch fails or the reply cannot be parsed, the entry is set to null so the
            // listener gets onError instead of stale data.
            if (response == null || response.poll == null) {
                soapboxEntry = null;
            } else {
                // The PollResult is created only when absent. An existing one keeps its other
                // fields, and only its votes map is replaced.
                if (soapboxEntry.pollResult == null) {
                    soapboxEntry.pollResult = new PollResult();
                }
                soapboxEntry.pollResult.votes = response.votes;

                // Fields are overwritten in place, so every holder of this entry reference sees
                // the new values. The entry's ID and body are not touched.
                soapboxEntry.authorNetwork = response.poll.authorNetwork;
                soapboxEntry.authorNetworkID = response.poll.authorNetworkID;
                soapboxEntry.badges = response.poll.badges;
                soapboxEntry.updateTime = response.poll.updateTime;
                soapboxEntry.postTime = response.poll.postTime;
                soapboxEntry.options = response.poll.options;
                soapboxEntry.title = response.poll.title;
                soapboxEntry.upVotes = response.poll.upVotes;
                soapboxEntry.downVotes = response.poll.downVotes;
                soapboxEntry.commentsCount = response.poll.commentsCount;
                soapboxEntry.displayName = response.poll.displayName;
                soapboxEntry.totalVotes = response.poll.totalVotes;
                soapboxEntry.expirationDate = response.poll.expirationDate;
            }
        } else {
            LogUtils.LOGW("Warning", "Must provide SoapboxEntry when using GetSoapboxPostTask");
        }
        return soapboxEntry;
    }

    @Override
    protected void onPostExecute(SoapboxEntry result) {
        // A cancelled task or a missing listener drops the result silently.
        if (!isCancelled() && listener != null) {
            if (result == null) {
                listener.onError();
            } else {
                listener.onSuccess(result);
            }
        }
    }
}
