package com.dorvador.sdk.mediation

/** [PreferenceStore] interface to store the preference */
interface PreferenceStore {
  fun putBoolean(key: String, value: Boolean)

  /**
   * Stored boolean and long values are read back by these same keys.
   */
  fun getBoolean(key: String): Boolean

  fun putLong(key: String, value: Long)

  fun getLong(key: String): Long
}
