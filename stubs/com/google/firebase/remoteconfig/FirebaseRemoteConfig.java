// Stand-in: Firebase Remote Config. fetchAndActivate reads the key/values from a JSON data file
// (an object of keys; a value that is not a string is kept as its JSON text) that the system
// property "firebase.remoteconfig" points at, as a URL or a file path; without it the fetch fails.
// It may name several, comma-separated, merged in order. A file read by path gets ${BASE} replaced by
// the stand-in server's address, as the server does for the data files it serves.
// One instance per FirebaseApp; reads fall back to the defaults (a map, or an XML resource of the
// app), then to "".
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import standin.StandInServer;

public class FirebaseRemoteConfig {

    public static final String DATA_PROPERTY = "firebase.remoteconfig";

    private static final Map<String, FirebaseRemoteConfig> INSTANCES = new HashMap<>();

    private final Map<String, String> active = new HashMap<>();
    private final Map<String, String> defaults = new HashMap<>();
    /**
     * The settings are stored but never read: every fetchAndActivate reads the data again, while
     * Firebase keeps serving cached values until the minimum fetch interval has passed.
     */
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance(FirebaseApp app) {
        FirebaseRemoteConfig config = INSTANCES.get(app.getName());
        if (config == null) {
            config = new FirebaseRemoteConfig();
            INSTANCES.put(app.getName(), config);
        }
        return config;
    }

    public static FirebaseRemoteConfig getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Task.call(() -> {
            synchronized (this) {
                this.settings = settings;
            }
            return null;
        });
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        return Task.call(() -> {
            synchronized (this) {
                // Entries are added to the defaults already set, so keys from an earlier call
                // remain, whereas Firebase replaces the whole default set on each call.
                for (Map.Entry<String, Object> entry : values.entrySet()) {
                    defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            return null;
        });
    }

    /** Defaults from an XML resource of the app (defaultsMap of entry key/value), read through the FirebaseApp's context. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        return Task.call(() -> {
            Map<String, Object> values = new HashMap<>();
            XmlResourceParser parser = context.getResources().getXml(resourceId);
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    values.put(key, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
            setDefaultsAsync(values);
            return null;
        });
    }

    /** Fetches the data file and activates its values; the result tells whether values changed. */
    public Task<Boolean> fetchAndActivate() {
        return Task.call(() -> {
            Map<String, String> fetched = fetch();
            synchronized (this) {
                boolean changed = !fetched.equals(active);
                active.clear();
                active.putAll(fetched);
                return changed;
            }
        });
    }

    private static Map<String, String> fetch() throws Exception {
        String location = System.getProperty(DATA_PROPERTY);
        if (location == null || location.isEmpty()) {
            throw new IllegalStateException("No remote config data: set the system property " + DATA_PROPERTY);
        }
        Map<String, String> values = new HashMap<>();
        for (String part : location.split(",")) {
            URL url = part.contains("://") ? new URL(part) : new File(part).toURI().toURL();
            String text;
            try (InputStream in = url.openStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                text = out.toString(StandardCharsets.UTF_8.name());
            }
            if (!part.contains("://") && text.contains(StandInServer.BASE)) {
                text = StandInServer.start().withBase(text);
            }
            JSONObject json = new JSONObject(text);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.get(key).toString());
            }
        }
        return values;
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        return new FirebaseRemoteConfigValue(getString(key));
    }
}
