/*
 * Collects one log record and serialises it. Level and message are fixed at construction, the
 * timestamp is taken when the object is created, and meta grows through the add methods before
 * toJsonObj writes everything into one JSON object.
 */
package com.belbelix.sdk.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One log event as it is sent to the server: level, message, time and meta.
 */
public class LogEvent {

    @NonNull
    private final String level;

    @NonNull
    private final String message;

    /**
     * Milliseconds since the epoch at construction, not at serialisation.
     */
    private final long timestamp = System.currentTimeMillis();

    @NonNull
    private final Map<String, Object> meta = new HashMap<>();

    public LogEvent(@NonNull String level, @NonNull String message) {
        this.level = level;
        this.message = message;
    }

    /**
     * Every event receives the same shared map instance, so its values are copied here as they
     * are now.
     */
    public void addMeta(@Nullable Map<String, Object> meta) {
        if (meta != null) {
            // Keys already present are overwritten by the incoming map.
            this.meta.putAll(meta);
        }
    }

    /**
     * @param keyValues key/value pairs; a key without a value is dropped
     */
    public void addExtraMeta(@Nullable String... keyValues) {
        if (keyValues != null) {
            // Pairs are read two at a time, so with {"a", "1", "b"} only a=1 is stored.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                meta.put(keyValues[i], keyValues[i + 1]);
            }
        }
    }

    public void addThrowableMeta(@Nullable Throwable throwable) {
        if (throwable != null) {
            meta.put("exception", throwable.toString());
            meta.put("stackTrace", Log.getStackTraceString(throwable));
        }
    }

    /**
     * @return the event as JSON, or null if it cannot be written
     */
    @Nullable
    public JSONObject toJsonObj() {
        try {
            JSONObject json = new JSONObject();
            json.put("level", level);
            json.put("message", message);
            json.put("timestamp", timestamp);
            // Meta is wrapped as a nested JSON object, and a JSONException from any put yields
            // null.
            json.put("meta", new JSONObject(meta));
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
