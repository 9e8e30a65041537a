/*
 * Base class for native ad adapters. A subclass loads its ad in createNativeAd and reports the
 * outcome through the stored listener. unregisterListener clears that listener before passing on
 * to the Ad's own cleanup.
 */
package com.selvanex.lib.sdk.nativeads;

import android.content.Context;

/**
 * All custom event native classes must extend this class.
 * 
 */
public abstract class CustomEventNative extends Ad {

	/**
	 * Nothing in this class assigns it. It is null after unregisterListener, so any callback
	 * through it must check for null first.
	 */
	protected CustomEventNativeListener listener;

	/*
	 * Loads the native ad. You are given the following parameters:
	 * 
	 * -context: the context object necessary to instantiate other Android objects.
	 * 
	 * -listener: determines which callback to trigger once the ad has loaded or failed.
	 * 
	 * -serverExtras, localExtras: extra parameters for the custom event.
	 */
	public abstract void createNativeAd(Context context, CustomEventNativeListener listener,
			String serverExtras, String localExtras);

	/*
	 * Drops the listener so that no further callbacks are delivered.
	 */
	@Override
	public void unregisterListener() {
		this.listener = null;
		super.unregisterListener();
	}
	
	/*
	 * Implement this interface in order to receive callbacks for native ad loads from your
	 * custom event class.
	 */
	public interface CustomEventNativeListener {
		public void onCustomEventNativeLoaded(Ad customNativeAd);

		public void onCustomEventNativeFailed();
	}
}
