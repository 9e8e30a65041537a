/*
 * Top-level helpers that turn a mediation ad configuration into inputs for the Google Mobile Ads
 * SDK: pixel conversion, a targeting map, banner sizes and a price range parsed from text.
 * getBannerAdSizes dispatches on the adaptive type to three private size helpers. Each helper
 * falls back to the standard banner when its dimensions are missing or not positive.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import android.util.TypedValue

import com.google.android.gms.ads.AdSize

/**
 * Scales by the display density and truncates toward zero, so 15 dp at density 1.5 gives 22.5 and
 * returns 22.
 */
fun Context.dpToPx(dp: Int): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(),
        this.resources.displayMetrics
    ).toInt()
}

/**
 * Merges in three steps, so a key in customTargetingValues overwrites the same key from
 * adTargeting, and publisher_provided_id is written last so it overrides either.
 */
fun MediationAdConfiguration.getAdRequestAsMap(adTargeting: Map<String, String>?): Map<String, Any> {
    val adRequest = mutableMapOf<String, Any>()
    adTargeting?.forEach { (key, value) -> value?.let { adRequest[key] = it } }
    this.customTargetingValues?.forEach { (key, value) -> adRequest[key] = value }
    this.publisherProvidedId?.let { id -> adRequest["publisher_provided_id"] = id }
    return adRequest
}

private fun getAnchoredAdSize(
    adWidth: Int?,
    configuration: MediationAdConfiguration
): Array<AdSize> {
    return if (adWidth != null && adWidth > 0) {
        val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            configuration.context,
            adWidth
        )
        arrayOf(adSize)
    } else {
        arrayOf(AdSize.BANNER) // Fallback to standard size
    }
}

fun getBannerAdSizes(
    adWidth: Int?,
    adHeight: Int?,
    configuration: MediationAdConfiguration
): Array<AdSize> {
    // Each recognised type yields exactly one size, so an empty array here means only that
    // adaptiveType was unrecognised.
    val adSizes = when (configuration.adaptiveType) {
        "Anchored" -> getAnchoredAdSize(adWidth, configuration)
        "Inline" -> getInlineAdSize(adWidth, adHeight)
        "CurrentOrientationInline" -> getCurrentOrientationInlineAdSize(adWidth, configuration)
        else -> emptyArray()
    }

    // In that case the configured sizes are copied into AdSize objects, or 320 by 50 is used when
    // none are configured; an empty configured list yields an empty array.
    return if (adSizes.isEmpty()) {
        configuration.adSize?.map { AdSize(it.width, it.height) }?.toTypedArray() ?: arrayOf(
            AdSize(320, 50)
        )
    } else {
        adSizes
    }
}

private fun getCurrentOrientationInlineAdSize(
    adWidth: Int?,
    configuration: MediationAdConfiguration
): Array<AdSize> {
    return if (adWidth != null && adWidth > 0) {
        val adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(
            configuration.context,
            adWidth
        )
        arrayOf(adSize)
    } else {
        arrayOf(AdSize.BANNER) // Fallback to standard size
    }
}

private fun getInlineAdSize(
    adWidth: Int?,
    maxAdHeight: Int?
): Array<AdSize> {
    return if (adWidth != null && maxAdHeight != null && adWidth > 0 && maxAdHeight > 0) {
        arrayOf(AdSize.getInlineAdaptiveBannerAdSize(adWidth, maxAdHeight))
    } else {
        arrayOf(AdSize.BANNER) // Fallback to standard size
    }
}

/**
 * Input "5 - 10" gives 5.0..10.0; blank input, a reversed range such as "10-5", or any count of
 * numeric parts other than two gives null.
 */
fun parsePriceRange(priceRange: String?): ClosedFloatingPointRange<Double>? {
    return try {
        // Check if the input is blank or null
        if (priceRange.isNullOrBlank()) return null
        
        // Split the string into lower and upper bounds
        val bounds = priceRange.split("-")
            .mapNotNull { it.trim().toDoubleOrNull() }
            .takeIf { it.size == 2 && it[0] <= it[1] } // Ensure valid bounds
        
        // Create ClosedFloatingPointRange if bounds are valid
        bounds?.let { (low, high) -> low..high }
    } catch (e: Exception) {
        null // Return null in case of any error
    }
}
