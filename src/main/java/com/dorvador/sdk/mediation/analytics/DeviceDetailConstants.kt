/*
 * Holds the short parameter keys for brand, device, manufacturer, model, product, SDK version and
 * Android version.
 */
package com.dorvador.sdk.mediation.analytics

object DeviceDetailConstants {

    const val PARAM_BRAND = "brd"

    const val PARAM_DEVICE = "dev"

    const val PARAM_MANUFACTURER = "mfr"

    const val PARAM_MODEL = "mdl"

    const val PARAM_PRODUCT = "prd"

    const val PARAM_SDK_VERSION = "sdk"

    const val PARAM_ANDROID_VERSION = "ver"
}
