/*
 * Both public methods end in record, which writes one info log line per event: the event name,
 * then " name=value" for each parameter in order, then a marker when out of session. For example,
 * logging "share" with id 7 in the background gives "share id=7 (out of session)".
 */
package com.elnovik.grow;

import com.elnovik.utilities.LogUtils;

/**
 * Logs the app's analytics events with their parameters. Events logged while no screen is in the
 * foreground are marked as out of session.
 */
public class AnalyticsManager {
    private static final String TAG = "Analytics";

    public static void log(String event, EventParameter... parameters) {
        record(event, SessionManager.isAppOnForeground(), parameters);
    }

    public static void logOutOfSession(String event, EventParameter... parameters) {
        record(event, false, parameters);
    }

    private static void record(String event, boolean inSession, EventParameter... parameters) {
        StringBuilder line = new StringBuilder(event);
        for (EventParameter parameter : parameters) {
            line.append(' ').append(parameter.name).append('=').append(parameter.value);
        }
        if (!inSession) {
            line.append(" (out of session)");
        }
        LogUtils.LOGI(TAG, line.toString());
    }
}
