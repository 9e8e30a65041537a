/*
 * Base for custom event interstitials: an interstitial Ad that holds a listener for load results,
 * which subclasses call back and unregisterListener sets to null.
 */
package com.selvanex.lib.sdk.interstitialads;

/**
 * All custom event interstitial classes must extend this class.
 */
public abstract class CustomEventInterstitial extends Ad {

	/**
	 * Null until set, and again after unregisterListener, so check it before calling.
	 */
	protected CustomEventInterstitialListener listener;

	/*
	 * Drops the listener so that no further callbacks are delivered.
	 */
	public void unregisterListener() {
		this.listener = null;
	}

	/*
	 * Implement this interface in order to receive callbacks for interstitial ad loads from your
	 * custom event class.
	 */
	public interface CustomEventInterstitialListener {
		public void onCustomEventNativeLoaded(Ad customNativeAd);

		public void onCustomEventNativeFailed();
	}
}
