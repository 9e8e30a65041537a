/*
 * Gathers the device values an ad request carries and opens an ad's click URL in the browser. The
 * advertising id is read on a background thread and stored in private SharedPreferences, and read
 * fetches it from there later. A request built before that thread finishes therefore gets the
 * empty default. The other values are read straight from the system on each call.
 */
package com.selvanex.lib.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebSettings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.selvanex.lib.sdk.nativeads.Ad;

/**
 * Device values for ad requests, kept in the library's preferences, and the opening of an ad's
 * click URL.
 */
public class Util {
	/**
	 * Name of the SharedPreferences file that read and write share; values stored under another
	 * name are not seen.
	 */
	private static final String PREFERENCES = "had_sdk";
	/**
	 * Used only by loadAdClickUrl to start the browser activity.
	 */
	private final Context context;

	public Util(Context context) {
		this.context = context;
	}

	/**
	 * Reads the advertising id in the background and keeps it under "androidAdId"; a user who has
	 * limited ad tracking gets none.
	 */
	public static void prepareAndroidAdId(final Context context) {
		// The application context is taken before the thread starts, so the thread keeps no
		// reference to the caller's context, which may be an Activity.
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			public void run() {
				try {
					AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
					// With limited tracking "" is stored, the same value read returns when nothing
					// was stored.
					String id = info.isLimitAdTrackingEnabled() ? "" : info.getId();
					write(appContext, "androidAdId", id);
				} catch (Exception e) {
					HADLog.e("Advertising id not available", e);
				}
			}
		}).start();
	}

	public static String read(Context context, String key) {
		// Returns "" when the key was never written.
		return preferences(context).getString(key, "");
	}

	private static void write(Context context, String key, String value) {
		// apply writes to disk asynchronously, though the new value is visible to read at once.
		preferences(context).edit().putString(key, value).apply();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static String getDefaultUserAgentString(Context context) {
		try {
			return WebSettings.getDefaultUserAgent(context);
		} catch (RuntimeException e) {
			// Used when the WebView user agent can't be obtained; System.getProperty returns null
			// if http.agent is unset.
			return System.getProperty("http.agent");
		}
	}

	public static String getAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getBundleID(Context context) {
		return context.getPackageName();
	}

	/** Opens the ad's click URL in the browser. */
	public void loadAdClickUrl(Ad ad) {
		// A null or empty click URL is logged and ignored, and no activity is started.
		if (ad.getClick_url() == null || ad.getClick_url().length() == 0) {
			HADLog.e("Ad has no click url");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getClick_url()));
		// NEW_TASK is needed because context need not be an Activity, and starting an activity
		// from a non-Activity context without it throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
