/*
 * A checked exception that keeps the error tracker list and error code beside a VAST failure; its
 * message and cause both come from the wrapped exception.
 */
package com.belbelix.sdk;

import com.belbelix.sdk.vastparser.ErrorCodes;

import java.util.List;

/**
 * A VAST failure with the error tracker URLs gathered so far and the VAST error code to fire them with.
 */
public class TrackException extends Exception {

    public final List<String> trackers;
    public final ErrorCodes errorCodes;

    public TrackException(Exception cause, List<String> trackers, ErrorCodes errorCodes) {
        super(cause.getMessage(), cause);
        // The list is stored as passed, not copied.
        this.trackers = trackers;
        this.errorCodes = errorCodes;
    }
}
