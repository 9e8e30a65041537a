// Stand-in: AppLovin MAX SDK configuration handed to the init listener; the country is the device's.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    private final String sdkKey;

    AppLovinSdkConfiguration(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public String getSdkKey() { return sdkKey; }

    /**
     * Device locale here, unlike real MAX.
     */
    public String getCountryCode() { return java.util.Locale.getDefault().getCountry(); }
}
