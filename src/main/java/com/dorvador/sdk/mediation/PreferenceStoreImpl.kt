/*
 * Stores booleans and longs in one private SharedPreferences file.
 */
package com.dorvador.sdk.mediation

import android.content.Context

/**
 * [PreferenceStore] over the SDK's own SharedPreferences file.
 */
class PreferenceStoreImpl(context: Context) : PreferenceStore {

    /**
     * The application context keeps an Activity from being held by this store.
     */
    private val preferences = context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * apply writes to disk in the background, while reads in this process see the value at once.
     */
    override fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    /**
     * A missing key reads as false, and getLong gives 0, so an absent key and a stored default
     * look the same.
     */
    override fun getBoolean(key: String): Boolean = preferences.getBoolean(key, false)

    override fun putLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    override fun getLong(key: String): Long = preferences.getLong(key, 0L)

    private companion object {
        const val PREFERENCES_NAME = "dorvador_sdk_preferences"
    }
}
