// Stand-in: Firebase app registry. Apps are kept by name in this process; the default app is
// created on first use of getInstance().
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {

    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final Map<String, FirebaseApp> APPS = new HashMap<>();

    private final Context context;
    private final String name;
    private final FirebaseOptions options;

    private FirebaseApp(Context context, String name, FirebaseOptions options) {
        this.context = context;
        this.name = name;
        this.options = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        FirebaseApp app = APPS.get(name);
        // A name already in use returns its app in this stub, while Firebase's initializeApp
        // throws IllegalStateException.
        if (app == null) {
            app = new FirebaseApp(context == null ? null : context.getApplicationContext(), name, options);
            APPS.put(name, app);
        }
        return app;
    }

    public static FirebaseApp initializeApp(Context context) {
        return initializeApp(context, new FirebaseOptions.Builder().build(), DEFAULT_APP_NAME);
    }

    public static synchronized FirebaseApp getInstance(String name) {
        FirebaseApp app = APPS.get(name);
        if (app == null) {
            throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
        }
        return app;
    }

    public static synchronized FirebaseApp getInstance() {
        FirebaseApp app = APPS.get(DEFAULT_APP_NAME);
        // With no default app, this stub creates one with empty options and a null context, while
        // Firebase's getInstance throws IllegalStateException.
        return app != null ? app : initializeApp(null, new FirebaseOptions.Builder().build(), DEFAULT_APP_NAME);
    }

    public Context getApplicationContext() {
        return context;
    }

    public String getName() {
        return name;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
