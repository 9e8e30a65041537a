/*
 * Declares the callback a list adapter takes when an ad slot's ad is consumed.
 */
package com.elnovik.viewadapters.v2.ads;

/**
 * A list adapter that shows an ad slot once an ad is assigned to it.
 */
public interface AdAdapter {
    void onAdConsumed(NativeAdItem item);
}
