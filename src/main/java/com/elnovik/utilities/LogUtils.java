/*
 * Forwards each level to android.util.Log under the caller's tag; monetization lines use one fixed
 * tag and carry the caller's tag in the text.
 */
package com.elnovik.utilities;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log; monetization messages share one tag prefix so they can be
 * filtered together.
 */
public class LogUtils {
    private static final String MONETIZATION = "Monetization";

    public static void LOGI(String tag, String message) {
        Log.i(tag, message);
    }

    public static void LOGW(String tag, String message) {
        Log.w(tag, message);
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }

    public static void LOGV(String tag, String message) {
        Log.v(tag, message);
    }

    public static void LOG_MONETIZATION(String tag, String format, Object... args) {
        // Formatting runs only when arguments are given, so a plain message such as "50% fill" is
        // logged as written instead of passing through String.format.
        Log.i(MONETIZATION, tag + ": " + (args.length == 0 ? format : String.format(format, args)));
    }
}
