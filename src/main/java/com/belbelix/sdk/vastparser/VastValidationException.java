/*
 * Checked exception pairing a message with the ErrorCodes value to report for a format violation.
 */
package com.belbelix.sdk.vastparser;

/**
 * A VAST document that breaks a rule of the format, with the VAST error code to report.
 */
public class VastValidationException extends Exception {

    public final ErrorCodes errorCode;

    public VastValidationException(String message, ErrorCodes errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
