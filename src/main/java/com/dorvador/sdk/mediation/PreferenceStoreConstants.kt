package com.dorvador.sdk.mediation

/**
 * [PreferenceStoreConstants] is used for storing constant keys for use in DorvadorSDK's shared
 * Preference
 */
object PreferenceStoreConstants {
    /**
     * Keys into PreferenceStore; changing a string orphans values already saved under the old one.
     */
    const val KEY_IS_DEFAULT_CONFIG_SET: String = "isDefaultConfigSet"
    const val KEY_COOLDOWN_PERIOD_IN_MS: String = "perloadAdExperimentCoolDownPeriod"
}
