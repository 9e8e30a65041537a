package com.belbelix.sdk.logger;

import androidx.annotation.NonNull;

import com.belbelix.sdk.network.HttpFetcher;
import com.belbelix.sdk.network.Request;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A class for transmitting events to the backend.
 */

class LogEventsSender {

    @NonNull
    private final HttpFetcher httpFetcher;

    @NonNull
    private final String endpoint;

    LogEventsSender(@NonNull HttpFetcher httpFetcher,
                    @NonNull String endpoint) {
        this.httpFetcher = httpFetcher;
        this.endpoint = endpoint;
    }

    @NonNull
    private static JSONArray asJson(@NonNull List<LogEvent> logEvents) {
        JSONArray jsonArray = new JSONArray();
        for (LogEvent logEvent : logEvents) {
            JSONObject jsonObject = logEvent.toJsonObj();
            //if the object is null leave it out
            if (jsonObject != null) {
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    /**
     * Try sending the given {@link LogEvent}s to the endpoint.
     */
    void send(@NonNull List<LogEvent> logEvents) {
        //if the log list is not empty to proceed here
        if (!logEvents.isEmpty()) {
            try {
                Request request = new Request.Builder("POST", endpoint)
                        .addHeader("Content-Type", "application/json")
                        .setBody(asJson(logEvents).toString())
                        .build();
                // The response is ignored. Only IOException is caught, so other failures propagate
                // into the sending thread.
                httpFetcher.execute(request);
            } catch (IOException e) {
                // events that failed to send are dropped
            }
        }
    }
}
