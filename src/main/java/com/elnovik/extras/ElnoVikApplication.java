/*
 * onCreate sets the static instance first, and getappLovinAdUnitID works only after that. It then
 * registers the session counter, so foreground checks cover every activity. Firebase is started
 * before the ad network choice is fetched, and the mediation SDK is started last.
 */
package com.elnovik.extras;

import android.app.Application;

import com.dorvador.sdk.mediation.DorvaDor;
import com.elnovik.R;
import com.elnovik.grow.SessionManager;
import com.elnovik.utilities.AdNetworkConfig;
import com.elnovik.utilities.SharedPreference;
import com.google.firebase.FirebaseApp;

/**
 * The app's start: keeps the instance that context-free helpers (preferences) reach, follows the
 * activities for the foreground state, fetches the ad network choice from Remote Config and starts
 * DorvaDor.
 */
public class ElnoVikApplication extends Application {
    private static ElnoVikApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new SessionManager());
        // Must come before AdNetworkConfig.init, which reads Remote Config.
        FirebaseApp.initializeApp(this);
        AdNetworkConfig.init(null);
        DorvaDor.INSTANCE.initializeSdk(this, null);
    }

    public static ElnoVikApplication getInstance() {
        return instance;
    }

    /** Soapbox is switched off by the "soapbox_disabled" preference. */
    public static boolean isSoapboxDisabled() {
        // A missing preference leaves Soapbox enabled.
        return SharedPreference.readBoolean("soapbox_disabled", false);
    }

    /** The app's AppLovin MAX interstitial ad unit. */
    public static String getappLovinAdUnitID() {
        return instance.getString(R.string.applovin_interstitial_ad_unit_id);
    }
}
