package com.elnovik.grow;

import com.elnovik.utilities.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records the app's analytics events. Events logged while no screen is in the foreground are
 * marked as out of session.
 */
public class AnalyticsManager {
    private static final String TAG = "Analytics";
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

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
        events.add(line.toString());
        LogUtils.LOGI(TAG, line.toString());
    }

    /** The events recorded so far, oldest first. */
    public static List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
