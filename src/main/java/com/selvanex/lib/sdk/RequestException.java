/*
 * Checked exception carrying a message and, optionally, the underlying cause of a failed ad
 * request.
 */
package com.selvanex.lib.sdk;

/**
 * An ad request that could not be sent or whose answer could not be read.
 */
public class RequestException extends Exception {

	public RequestException(String message) {
		super(message);
	}

	public RequestException(String message, Throwable cause) {
		super(message, cause);
	}
}
