/*
 * Callbacks for native ad results: a successful load with the ad, an error with a message, and a
 * click.
 */
package com.selvanex.lib.sdk.nativeads;

public interface AdListener {
	
	/**
	 * This method is called any time a Ad loads successfully.
	 * 
	 * @param ad
	 *            the ad that loaded successfully.
	 */
	public void onAdLoaded(Ad ad);
	
	/**
	 * Called when a ad request results in an error.
	 */
	public void onError(Ad ad, String message);

	public void onAdClicked();
}
