package com.elnovik.utilities;

import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.elnovik.R;

/**
 * Holds the selected ad network, read from Firebase Remote Config under "network_config". The
 * value is static, so there is one per process.
 */
public class AdNetworkConfig {

    private static final String AD_NETWORK_KEY = "network_config";
    /**
     * Used until a fetch succeeds. A remote value other than "dorvador" or "applovin" makes both
     * checks below return false.
     */
    private static String adNetwork = "applovin"; // default value

    /**
     * Initialize and fetch ad network from Firebase Remote Config.
     */
    public static void init(OnAdNetworkFetchedListener listener) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        remoteConfig.setConfigSettingsAsync(
                new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(0)
                        .build()
        );

        // These defaults are what getString returns for the key until a fetched config has been
        // activated.
        remoteConfig.setDefaultsAsync(R.xml.firebase_config_defaults);

        fetchAdNetwork(listener);
    }

    public static void fetchAdNetwork(OnAdNetworkFetchedListener listener) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Completes asynchronously; the listener is called once, when the fetch is done, with the
        // fetched value or, if the fetch failed, the cached one.
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                adNetwork = remoteConfig.getString(AD_NETWORK_KEY);
                Log.e("AdNetworkConfig","Fetched: " + adNetwork );
            } else {
                Log.e("AdNetworkConfig","Fetch failed, using cached value: " + adNetwork );
            }
            if (listener != null) {
                listener.onAdNetworkFetched(adNetwork);
            }
        });
    }

    /**
     * Getter to access the current ad network.
     */
    public static String getAdNetwork() {
        return adNetwork;
    }

    /**
     * Check if Dorvador is enabled.
     */
    public static boolean isDorvador() {
        return "dorvador".equals(adNetwork);
    }

    /**
     * Check if AppLovin is enabled.
     */
    public static boolean isAppLovin() {
        return "applovin".equals(adNetwork);
    }

    /**
     * Listener interface for async value retrieval.
     */
    public interface OnAdNetworkFetchedListener {
        void onAdNetworkFetched(String adNetwork);
    }
}
