/*
 * Writes SDK log messages to the Android device log under one tag, each level mapping to the
 * matching Log call. A message is written only when its level passes the inherited logLevel, and
 * long debug text is split into numbered chunks.
 */
package com.belbelix.sdk.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.Log;

class DeviceLoggingChannel extends LoggingChannel {

    @NonNull
    private static final String TAG = "BelbelixSDK";

    void debug(@NonNull String msg, @Nullable String... args) {
        // Levels compare by enum ordinal, so a message is logged only when its level sits at or
        // after logLevel in Level; with logLevel NONE nothing passes.
        if (Level.DEBUG.ordinal() >= logLevel.ordinal()) {
            final int MAX_CHUNK = 4_000;
            int infoLength = msg.length();
            // A 9000-character message gives blocks 2, so the loop prints parts 0 to 4000, 4000 to
            // 8000 and 8000 to 9000.
            int blocks = infoLength / MAX_CHUNK;
            if (blocks > 0) {
                Log.d(TAG, "Chunk message follow : " + msg.length());
                for (int i = 0; i <= blocks; i++) {
                    int rightMax = Math.min(MAX_CHUNK * (i + 1), infoLength);
                    String partInfo = msg.substring(MAX_CHUNK * i, rightMax);
                    Log.d(TAG, "Part_" + i + "_" + blocks + ": " + partInfo);
                }
            } else {
                Log.d(TAG, msg);
            }
        }
    }

    void error(@NonNull final String msg, @Nullable final Throwable throwable, @Nullable final String... args) {
        if (Level.ERROR.ordinal() >= logLevel.ordinal()) {
            // Only error passes the throwable on, so Log.e prints its stack trace.
            Log.e(TAG, msg, throwable);
        }
    }

    void info(@NonNull final String msg, @Nullable final String... args) {
        if (Level.INFO.ordinal() >= logLevel.ordinal()) {
            Log.i(TAG, msg);
        }
    }

    void verbose(@NonNull final String msg, @Nullable final String... args) {
        if (Level.VERBOSE.ordinal() >= logLevel.ordinal()) {
            Log.v(TAG, msg);
        }
    }

    void warn(@NonNull final String msg, @Nullable final String... args) {
        if (Level.WARN.ordinal() >= logLevel.ordinal()) {
            Log.w(TAG, msg);
        }
    }
}
