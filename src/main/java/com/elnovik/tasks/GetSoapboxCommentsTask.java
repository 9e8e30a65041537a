/*
 * Loads the comment thread for one post or poll. The task picks the poll or post comments endpoint
 * and formats it with the current locale's content host and the entry ID. It fetches the JSON
 * through the retrying execute and parses it with Gson. The parsed comments are flattened,
 * filtered through CommentsManager for the entry's comment type, and stored there before they are
 * handed to the listener.
 */
package com.elnovik.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.SoapboxComments;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.social.CommentsManager;

public class GetSoapboxCommentsTask extends RetryNetworkTask<SoapboxEntry, Void, SoapboxComments> {
    private TaskListener<SoapboxComments> listener;
    private Context context;

    public GetSoapboxCommentsTask(Context context, TaskListener<SoapboxComments> listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected SoapboxComments doInBackground(SoapboxEntry... params) {
        // Expects at least one entry; only the first one is read.
        SoapboxEntry entry = params[0];
        String url;

        if (entry.isPoll()) {
            // %1$s is the content host and %2$d is the entry ID. For example, host H and ID 42
            // give "Hapi/poll_get_comments/42.json", because the host is joined directly to
            // "api/".
            url = "%1$sapi/poll_get_comments/%2$d.json";
        } else {
            url = "%1$sapi/post_get_comments/%2$d.json";
        }

        String webService = String.format(url, LocaleManager.getInstance().getCurrentLocale().getContentHost(), entry.getId());
        String data = execute(webService);
        // Any exception during parsing, filtering or storing is caught. The method then falls
        // through to return null, so the listener sees onError.
        try {
            if (!TextUtils.isEmpty(data)) {
                SoapboxComments comments = new Gson().fromJson(data, SoapboxComments.class);

                CommentsManager commentsManager = CommentsManager.getInstance(context);
                // Flattening, filtering and storing run in this order on one object. As a result,
                // CommentsManager stores and the listener receives the same filtered comments.
                comments.assureFlatten();
                comments.filter(commentsManager, entry.getCommentType());
                commentsManager.addSoapboxComments(comments, entry.getId(), entry.getCommentType());

                return comments;
            } else {
                return null;
            }

        } catch (Exception e) {

        }
        return null;
    }

    @Override
    protected void onPostExecute(SoapboxComments soapboxComments) {
        if (listener != null && !isCancelled()) {
            if (soapboxComments == null) {
                listener.onError();
            } else {
                listener.onSuccess(soapboxComments);
            }

        }
    }
}
