// Stand-in: Amazon Publisher Services (APS) SDK registration of the app key.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static AdRegistration instance;
    private static boolean testing;
    private static boolean logging;
    private static boolean geoLocation;

    private final String appKey;

    private AdRegistration(String appKey) { this.appKey = appKey; }

    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (instance == null || !instance.appKey.equals(appKey)) instance = new AdRegistration(appKey);
        return instance;
    }

    /**
     * Only stored; nothing here reads these flags, which the real SDK acts on.
     */
    public static void enableTesting(boolean enable) { testing = enable; }

    public static void enableLogging(boolean enable) { logging = enable; }

    public static void useGeoLocation(boolean enable) { geoLocation = enable; }
}
