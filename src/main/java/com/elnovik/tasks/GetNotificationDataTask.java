/*
 * Downloads the notifications JSON from the current locale's content host on a background thread,
 * using the retries of RetryNetworkTask. It parses the JSON with Gson and, when the server reports
 * success, stores the response and its entries in DataManager before returning it. On the main
 * thread the result goes to the listener: onSuccess with the response, onError for every kind of
 * failure, and no call at all once the task is cancelled.
 */
package com.elnovik.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.elnovik.extras.DataManager;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.SoapboxEntry;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

/**
 * Fetches the user's notification data (the Soapbox entries their notifications point at) and
 * keeps it in the DataManager.
 */
public class GetNotificationDataTask extends RetryNetworkTask<Void, Void, GetNotificationDataTask.NotificationsResponse> {

    public static class NotificationsResponse {
        public boolean success;
        public List<SoapboxEntry> entries;
    }

    private final TaskListener<NotificationsResponse> listener;

    public GetNotificationDataTask(Context context, TaskListener<NotificationsResponse> listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected NotificationsResponse doInBackground(Void... params) {
        String data = execute(LocaleManager.getInstance().getCurrentLocale().getContentHost() + "api/get_notifications.json");
        // An empty or null body means the retries gave up or the server sent nothing.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            NotificationsResponse response = new Gson().fromJson(data, NotificationsResponse.class);
            // A response with success false is handled like a failure, and nothing is stored.
            if (response != null && response.success) {
                DataManager.getInstance().storeNotificationData(response);
                DataManager.getInstance().storeSoapboxEntries(response.entries);
                return response;
            }
        } catch (JsonSyntaxException e) {
            return null;
        }
        return null;
    }

    @Override
    protected void onPostExecute(NotificationsResponse result) {
        if (!isCancelled() && listener != null) {
            if (result == null) {
                listener.onError();
            } else {
                listener.onSuccess(result);
            }
        }
    }
}
