/*
 * Formats times for display: the end of a ban in the device locale, a duration as one short unit,
 * and the time elapsed since a moment.
 */
package com.elnovik.utilities;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateTimeUtil {

    /**
     * The end of a ban, given in milliseconds since the epoch, as a date and time.
     */
    public static String getBanTime(Long bannedUntil) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(bannedUntil));
    }

    /**
     * A duration as its largest whole unit: "3d", "5h", "12m", or "0m" for less than a minute.
     */
    public static String formatDuration(long millis) {
        // Units are truncated: 90,000,000 ms is 1 day and gives "1d", 5,400,000 ms gives "1h", and
        // negative input falls through to "0m".
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        if (days > 0) {
            return days + "d";
        }
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        if (hours > 0) {
            return hours + "h";
        }
        return TimeUnit.MILLISECONDS.toMinutes(Math.max(0, millis)) + "m";
    }

    public static long millisSince(long time) {
        // Negative for a time in the future.
        return System.currentTimeMillis() - time;
    }
}
