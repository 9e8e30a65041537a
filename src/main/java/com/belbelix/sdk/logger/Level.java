package com.belbelix.sdk.logger;

import androidx.annotation.Nullable;
import android.text.TextUtils;

/**
 * Log levels.
 */
public enum Level {

    /**
     * Log level verbose.
     */
    VERBOSE,

    /**
     * Log level debug.
     */
    DEBUG,

    /**
     * Log level info.
     */
    INFO,

    /**
     * Log level warning.
     */
    WARN,

    /**
     * Log level error.
     */
    ERROR,

    /**
     * Disables log.
     */
    NONE;

    /**
     * Parse a string into Log LEVEL.
     *
     * @param level is a valid level.
     * @return {@link Level} if the given string is a valid level, null otherwise.
     */
    @Nullable
    public static Level parse(@Nullable String level) {
        // Null or empty input returns null. Matching ignores case, so "warn" parses as WARN.
        if (!TextUtils.isEmpty(level)) {
            for (Level select : Level.values()) {
                if (select.name().equalsIgnoreCase(level)) {
                    return select;
                }
            }
        }
        return null;
    }

}
