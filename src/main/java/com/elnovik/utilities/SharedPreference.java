/*
 * Static reads and writes on the app's private preferences file, found again through the
 * Application instance on every call.
 */
package com.elnovik.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnovik.extras.ElnoVikApplication;

/**
 * The app's default preferences, reached through the Application so callers need no Context.
 */
public class SharedPreference {

    private static SharedPreferences prefs() {
        Context context = ElnoVikApplication.getInstance();
        // The package name plus "_preferences" is the file that PreferenceManager uses for its
        // default preferences, so settings screens and this class share values.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static boolean readBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static int readInteger(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static long readLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static String readString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /**
     * Null removes the key. Boolean, Integer and Long keep their types; anything else, a Float
     * included, is stored as its toString text and must be read with readString. Reading a key
     * with the reader for another type throws ClassCastException. apply updates memory at once and
     * writes to disk later.
     */
    public static void write(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }
}
