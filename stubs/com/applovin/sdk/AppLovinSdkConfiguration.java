// Stand-in: AppLovin MAX SDK configuration handed to the init listener.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    private final String sdkKey;

    AppLovinSdkConfiguration(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public String getSdkKey() { return sdkKey; }
}
