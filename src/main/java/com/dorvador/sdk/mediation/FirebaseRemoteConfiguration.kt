/*
 * Registers a named Firebase app, then fetches and activates remote config values and reports the
 * outcome through a RemoteConfigListener. getString reads the activated values. initConfig has to
 * run before anything touches remoteConfig, because the lazy property looks up the app that
 * initConfig registers. The first successful fetch stores a preference flag and saves the
 * package-derived key's value as a default. After that flag is set, each fetch starts
 * fetchAndActivate and reports success without waiting for the result.
 */
package com.dorvador.sdk.mediation

import android.content.Context

import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class FirebaseRemoteConfiguration : RemoteConfiguration {

    /**
     * Lazy so the named app is looked up on first use. initConfig must register "DorvadorSDK" before
     * this runs, or FirebaseApp.getInstance throws IllegalStateException.
     */
    private val remoteConfig by lazy {
        FirebaseRemoteConfig.getInstance(
            FirebaseApp.getInstance("DorvadorSDK")
        )
    }

    override fun fetch(context: Context, callback: RemoteConfigListener) {
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .build()
        val preferenceStore: PreferenceStore = PreferenceStoreImpl(context)
        // The key is the package name with dots swapped for underscores, so "a.b.c" becomes
        // "a_b_c".
        val key = context.packageName.replace('.', '_')

        remoteConfig.setConfigSettingsAsync(configSettings)

        if (preferenceStore.getBoolean("isDefaultConfigSet")) {
            remoteConfig.fetchAndActivate()
            // The callback fires right away with true, before the fetch started on the line above
            // has finished.
            callback.onConfigFetched(true)
        } else {
            remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    preferenceStore.putBoolean("isDefaultConfigSet", true)
                    // Saves the value just activated for the package key as that key's default.
                    remoteConfig.setDefaultsAsync(mapOf(key to remoteConfig.getString(key)))
                }
                callback.onConfigFetched(task.isSuccessful)
            }
        }

    }

    override fun getString(key: String): String {
        return remoteConfig.getValue(key).asString()
    }

    override fun initConfig(context: Context, callback: RemoteConfigListener) {
        val options = FirebaseOptions.Builder()
            .setApplicationId("YOUR_FIREBASE_APPLICATION_ID")
            .setApiKey("YOUR_FIREBASE_API_KEY")
            .setGcmSenderId("YOUR_GCM_SENDER_ID")
            .setProjectId("YOUR_FIREBASE_PROJECT_ID")
            .setStorageBucket("YOUR_FIREBASE_STORAGE_BUCKET")
            .build()

        // The app is registered under the same name the lazy remoteConfig looks up. Firebase
        // throws IllegalStateException if that name is already registered, so calling initConfig a
        // second time fails.
        FirebaseApp.initializeApp(context, options, "DorvadorSDK")
        fetch(context, callback)
    }
}
