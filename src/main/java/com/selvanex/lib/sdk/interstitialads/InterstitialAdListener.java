/*
 * Callbacks an app implements to hear of an interstitial's load, error, display, dismissal and
 * click.
 */
package com.selvanex.lib.sdk.interstitialads;

public interface InterstitialAdListener {

	/**
	 * Called when an interstitial ad loads successfully.
	 */
	public void onAdLoaded(Ad ad);

	/**
	 * Called when an interstitial ad request results in an error.
	 */
	public void onError(Ad ad, String message);

	public void onInterstitialDisplayed();

	public void onInterstitialDismissed(Ad ad);

	public void onAdClicked();
}
