/*
 * Refreshes a single soapbox post. The first parameter is the entry to update, and its ID fills
 * SoapboxManager.URL_GET_POST. The reply is fetched through the retrying execute, and
 * parseGetPostResponse turns it into a temporary entry whose display fields are copied onto the
 * original. The listener then receives that same entry object, or onError when no entry was passed
 * in.
 */
package com.elnovik.tasks;

import android.content.Context;

import com.elnovik.model.SoapboxEntry;
import com.elnovik.social.SoapboxManager;
import com.elnovik.utilities.LogUtils;

public class GetSoapboxPostTask extends RetryNetworkTask<Object, Object, SoapboxEntry> {

    private final TaskListener<SoapboxEntry> listener;

    public GetSoapboxPostTask(TaskListener<SoapboxEntry> listener, Context context) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected SoapboxEntry doInBackground(Object... params) {
        SoapboxEntry soapboxEntry = null;

        // With no parameters, the task logs a warning and returns null, which becomes
        // listener.onError().
        if (params != null && params.length != 0) {
            soapboxEntry = (SoapboxEntry) params[0];
            SoapboxManager soapboxManager = SoapboxManager.getInstance(context);
            String postResponse = execute(String.format(SoapboxManager.URL_GET_POST, soapboxEntry.getId()));

            SoapboxEntry response = soapboxManager.parseGetPostResponse(postResponse);
            // If the fetch or parse fails, the passed entry is left unchanged but is still
            // returned, so the listener gets onSuccess with the old values.
            if (response != null) {
                soapboxEntry.title = response.title;
                soapboxEntry.downVotes = response.downVotes;
                soapboxEntry.upVotes = response.upVotes;
                // The body is taken from the response's previewText field.
                soapboxEntry.body = response.previewText;
                soapboxEntry.updateTime = response.updateTime;
                soapboxEntry.postTime = response.postTime;
                soapboxEntry.commentsCount = response.commentsCount;
                soapboxEntry.displayName = response.displayName;
                soapboxEntry.authorNetworkID = response.authorNetworkID;
                soapboxEntry.authorNetwork = response.authorNetwork;
                soapboxEntry.badges = response.badges;
            }
        } else {
            LogUtils.LOGW("Warning", "Must provide SoapboxEntry when using GetSoapboxPostTask");
        }

        return soapboxEntry;
    }

    @Override
    protected void onPostExecute(SoapboxEntry result) {
        if (!isCancelled() && listener != null) {
            if (result == null) {
                listener.onError();
            } else {
                listener.onSuccess(result);
            }
        }
    }
}
