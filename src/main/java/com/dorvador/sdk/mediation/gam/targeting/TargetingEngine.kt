/*
 * Builds a map of device details for the targeting keys that the ad configuration enables, and
 * lets the "ACT" entry be set from a strategy name. Both the targeting and the map are lazy, so
 * the configuration is read once, when targetingData is first used.
 */
package com.dorvador.sdk.mediation.gam.targeting

import android.content.Context
import android.os.Build
import com.dorvador.sdk.mediation.AdConfigurationProvider
import com.dorvador.sdk.mediation.Targeting

class TargetingEngine(
    private val context: Context,
    private val adConfigurationProvider: AdConfigurationProvider
) {

    private val targeting: Targeting? by lazy { adConfigurationProvider.getAdConfiguration()?.config?.targeting }

    val targetingData: MutableMap<String, String?> by lazy {
        populateDeviceDetails(targeting?.enabledTargetingSets)
    }

    private fun populateDeviceDetails(keys: List<String>?): MutableMap<String, String?> {
        // For example, ["MODEL","ACT"] gives MODEL to Build.MODEL and ACT to null. Unknown keys
        // map to null, duplicate keys collapse, and a null list gives an empty map.
        return keys?.associateWith { key ->
            when (key) {
                "MANUFACTURER" -> Build.MANUFACTURER
                "SDK" -> Build.VERSION.SDK_INT.toString()
                "VERSION" -> "1.3.15"
                "PRODUCT" -> Build.PRODUCT
                "MODEL" -> Build.MODEL
                "DEVICE" -> Build.DEVICE
                "NAME" -> Build.BRAND
                // "ACT" starts empty and is filled in by updateTargetingData
                else -> null
            }
        }?.toMutableMap() ?: mutableMapOf()
    }

    private fun updateStrategyType(value: String): String? {
        return when (value) {
            "PARALLEL" -> "1"
            "SEQUENTIAL" -> "2"
            else -> null
        }
    }

    fun updateTargetingData(key: String, value: String) {
        // Only "ACT" is changed, and only if it is enabled; "PARALLEL" stores "1", and any other
        // unknown name stores null.
        if (targetingData.contains(key) && key == "ACT") {
            targetingData.put(key, updateStrategyType(value))
        }
    }

}
