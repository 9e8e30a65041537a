/*
 * Base of the log destinations: it holds the mutable level each channel filters by, which is
 * Level.NONE when none is given, and a log method that does nothing unless a subclass overrides
 * it.
 */
package com.belbelix.sdk.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A destination for log messages, with the level below which messages are dropped.
 */
abstract class LoggingChannel {

    @NonNull
    Level logLevel;

    LoggingChannel() {
        this(Level.NONE);
    }

    LoggingChannel(@NonNull Level logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * Logs one message with its throwable and key/value meta. The console channel logs through its
     * per-level methods instead; channels that send events elsewhere override this.
     */
    void log(@NonNull Level lvl, @NonNull String msg, @Nullable Throwable e, @Nullable String... meta) {
    }
}
