/*
 * Sends the library's debug, info and error messages to the Android log under one tag.
 */
package com.selvanex.lib.sdk;

import android.util.Log;

/**
 * The library's log, under one tag.
 */
public class HADLog {
	private static final String TAG = "HAD";

	public static void d(String message) {
		Log.d(TAG, message);
	}

	public static void i(String message) {
		Log.i(TAG, message);
	}

	public static void e(String message) {
		Log.e(TAG, message);
	}

	/**
	 * Logs the throwable's stack trace together with the message.
	 */
	public static void e(String message, Throwable throwable) {
		Log.e(TAG, message, throwable);
	}
}
