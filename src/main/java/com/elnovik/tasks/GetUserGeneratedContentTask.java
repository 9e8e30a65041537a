/*
 * Fetches the list of user-generated soapbox entries for the current locale's subsystem and parses
 * it with SoapboxManager. The parsed list is stored in DataManager and then passed to the
 * listener. Task parameters are ignored.
 */
package com.elnovik.tasks;

import android.content.Context;

import com.elnovik.extras.DataManager;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.social.SoapboxManager;

import java.util.List;

public class GetUserGeneratedContentTask extends RetryNetworkTask<Object, Object, List<SoapboxEntry>> {
    private final TaskListener<List<SoapboxEntry>> listener;

    public GetUserGeneratedContentTask(TaskListener<List<SoapboxEntry>> listener, Context context) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected List<SoapboxEntry> doInBackground(Object... params) {
        SoapboxManager soapboxManager = SoapboxManager.getInstance(context);
        String postResponse = execute(String.format(SoapboxManager.URL_GET_USER_GENERATED_CONTENT,
                LocaleManager.getInstance().getCurrentLocale().getSubsystem()));

        List<SoapboxEntry> response = soapboxManager.parseGetUserGeneratedContentResponse(postResponse);
        // The parse result is stored before it is returned, even when it is null. A null list then
        // reaches the listener as onError.
        DataManager.getInstance().storeSoapboxEntries(response);

        return response;
    }

    @Override
    protected void onPostExecute(List<SoapboxEntry> result) {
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
