/*
 * Holds the values of one ad request and builds its URL. Setters store each value. toString starts
 * from requestUrl and appends every non-empty value as a query parameter, so requestUrl must be
 * set before the request is turned into a string.
 */
package com.selvanex.lib.sdk;

import android.net.Uri;

/**
 * The values of one ad request. Its string form is the request URL, with the values as query
 * parameters.
 */
public class AdRequest {
	private String gaid;
	private String userAgent;
	private String android_id;
	private String bundle_id;
	private String sdk_version;
	private String content;
	private String requestUrl;

	public void setGaid(String gaid) {
		this.gaid = gaid;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setAndroid_id(String android_id) {
		this.android_id = android_id;
	}

	public void setBundle_id(String bundle_id) {
		this.bundle_id = bundle_id;
	}

	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	@Override
	public String toString() {
		// Query parameters already in requestUrl are kept; the values here are appended after
		// them.
		Uri.Builder builder = Uri.parse(requestUrl).buildUpon();
		appendIfSet(builder, "gaid", gaid);
		// The user agent is sent under the name "ua"; the other values keep their field names.
		appendIfSet(builder, "ua", userAgent);
		appendIfSet(builder, "android_id", android_id);
		appendIfSet(builder, "bundle_id", bundle_id);
		appendIfSet(builder, "sdk_version", sdk_version);
		appendIfSet(builder, "content", content);
		return builder.build().toString();
	}

	private static void appendIfSet(Uri.Builder builder, String name, String value) {
		// Null and empty values are both left out, so an unset field adds no parameter.
		if (value != null && value.length() > 0) {
			// Uri.Builder encodes the name and value, so values need no escaping beforehand.
			builder.appendQueryParameter(name, value);
		}
	}
}
