/*
 * Builds an ad request from device values for one placement and sends it on a new thread each time
 * loadAd runs. Results come back through the Handler made in the constructor, so they reach the
 * thread that built the object. The listener in effect is the one set when loadAd is called.
 */
package com.selvanex.lib.sdk.interstitialads;

import android.content.Context;
import android.os.Handler;

import com.selvanex.lib.sdk.AdRequest;
import com.selvanex.lib.sdk.HADLog;
import com.selvanex.lib.sdk.RequestException;
import com.selvanex.lib.sdk.Util;

/**
 * Loads one interstitial ad of a placement from the ad server and hands it to the listener on the
 * thread that created this object.
 */
public class HADInterstitialAd {
	/**
	 * Base URL from the selvanex.adRequestUrl system property, with a built-in default. It is read
	 * when the object is created, so setting the property later has no effect on this object.
	 */
	private String requestUrl = System.getProperty("selvanex.adRequestUrl", "http://ad.adserver.example/v2/ads/");
	private final Handler handler;
	private final Context context;
	private InterstitialAdListener listener;

	public HADInterstitialAd(Context context, String placementId) {
		// Checked before anything else, so an invalid placement starts no advertising id lookup.
		if (placementId == null || placementId.length() == 0) {
			HADLog.e("PLACEMENT cannot be null or empty");
			throw new IllegalArgumentException("Placement Id cannot be null or empty");
		}
		// Started early so that the id may already be stored by the time loadAd reads it.
		Util.prepareAndroidAdId(context);
		this.context = context;
		// The placement id is appended with no separator, so the base must end in a slash.
		this.requestUrl = requestUrl + placementId;
		// A no-argument Handler binds to the current thread's Looper, so the constructor must run
		// on a thread that has one.
		this.handler = new Handler();
	}

	public void setAdListener(InterstitialAdListener adListener) {
		this.listener = adListener;
	}

	/**
	 * Performs the server request and loads the ad.
	 */
	public void loadAd() {
		final AdRequest request = new AdRequest();
		request.setGaid(Util.read(context, "androidAdId"));
		request.setUserAgent(Util.getDefaultUserAgentString(context));
		request.setAndroid_id(Util.getAndroidID(context));
		request.setBundle_id(Util.getBundleID(context));
		request.setSdk_version("1.2.6");
		request.setRequestUrl(requestUrl);
		// Captured now, so a later setAdListener doesn't change where this request's result goes.
		final InterstitialAdListener adListener = listener;
		Thread requestThread = new Thread(new Runnable() {
			public void run() {
				try {
					new RequestInterstitialAd().sendRequest(request, handler, adListener, context);
				} catch (RequestException e) {
					// At this level failures are only logged.
					HADLog.e("Interstitial ad request failed", e);
				}
			}
		});
		requestThread.start();
	}
}
