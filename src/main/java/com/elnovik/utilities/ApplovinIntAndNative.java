/*
 * Process-wide holder that reads the ad unit id from string resources each time it is asked. The
 * first caller's application context is kept, and contexts passed to later getInstance calls are
 * ignored.
 */
package com.elnovik.utilities;

import android.content.Context;

import com.elnovik.R;

/**
 * The app's AppLovin MAX ad unit ids.
 */
public class ApplovinIntAndNative {
    private static ApplovinIntAndNative instance;
    private final Context context;

    private ApplovinIntAndNative(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ApplovinIntAndNative getInstance(Context context) {
        if (instance == null) {
            instance = new ApplovinIntAndNative(context);
        }
        return instance;
    }

    /** The MAX native ad unit of the article list and detail screens. */
    public String appsApplovinNativeAdUnitId() {
        return context.getString(R.string.applovin_native_ad_unit_id);
    }
}
