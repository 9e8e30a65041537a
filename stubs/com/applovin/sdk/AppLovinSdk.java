// Stand-in: AppLovin MAX SDK entry: initialize reports the configuration it was given, which
// getConfiguration then returns.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
    private static AppLovinSdk instance;
    private AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration(null);

    private AppLovinSdk() {}

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    /**
     * Calls the listener at once on the calling thread; real MAX initializes asynchronously.
     */
    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        this.configuration = new AppLovinSdkConfiguration(configuration.getSdkKey());
        listener.onSdkInitialized(this.configuration);
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
