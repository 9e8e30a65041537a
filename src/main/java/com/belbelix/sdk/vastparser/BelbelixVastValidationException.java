/*
 * Checked exception with an ErrorCodes value; it is unrelated to VastValidationException, so
 * callers catch each separately.
 */
package com.belbelix.sdk.vastparser;

/**
 * A parsed VAST ad that the SDK can't play: too long, too large, or with no supported media file.
 */
public class BelbelixVastValidationException extends Exception {

    public final ErrorCodes errorCode;

    public BelbelixVastValidationException(String message, ErrorCodes errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
