// Stand-in: Meta Audience Network SDK test settings.
package com.facebook.ads;

import android.content.Context;
import java.util.HashSet;
import java.util.Set;

public final class AdSettings {
    private static final Set<String> testDevices = new HashSet<>();
    private static boolean testMode;

    private AdSettings() {}

    public static void addTestDevice(String deviceIdHash) { testDevices.add(deviceIdHash); }

    public static boolean isTestMode(Context context) { return testMode; }

    public static void setTestMode(boolean testMode) { AdSettings.testMode = testMode; }
}
