/*
 * Describes one ad request: a context, a placement, optional targeting and optional adaptive
 * banner sizing. The constructor is private, so instances come only from Builder. Builder collects
 * values through chained setters, and build() passes them to the constructor. fromCustomAdapter
 * and yieldGroupBidPriceRange are internal and carry module-side flags with the request.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import android.text.TextUtils

class AdRequestConfiguration private constructor(
    val context: Context,
    val placement: String,
    val publisherProvidedId: String? = null,
    private val customTargetingValues: Map<String, String> = emptyMap(),
    val adaptiveAdWidth: Int? = null,
    val adaptiveAdHeight: Int? = null,
    val adaptiveType: String? = null,
    internal val fromCustomAdapter: Boolean = false,
    internal val yieldGroupBidPriceRange: String? = null
) {

    /**
     * Returns the map the Builder handed over when build() ran.
     */
    fun getCustomTargetingValues() = customTargetingValues

    class Builder(
        private val context: Context,
        private val placement: String,
    ) {
        private var publisherProvidedId: String? = null
        private var yieldGroupBidPriceRange: String? = null
        /**
         * Keys are unique, so adding the same key again replaces the earlier value.
         */
        private var customTargetingValues: MutableMap<String, String> = mutableMapOf()
        private var adaptiveAdWidth: Int? = null
        private var adaptiveAdHeight: Int? = null
        private var adaptiveType: String? = null
        private var fromCustomAdapter: Boolean = false

        /**
         * All three adaptive-size setters overwrite adaptiveType and adaptiveAdWidth, so the last
         * one called decides the type; this setter does not touch adaptiveAdHeight.
         */
        fun addAnchoredAdaptiveBannerAdSize(width: Int): Builder {
            adaptiveType = "Anchored"
            adaptiveAdWidth = width
            return this
        }

        fun addCustomTargetingValue(key: String, value: String): Builder {
            customTargetingValues[key] = value
            return this
        }

        /**
         * The list is stored as one comma-joined string, e.g. listOf("a", "b") becomes "a,b" under
         * the given key.
         */
        fun addCustomTargetingValue(key: String, values: List<String>): Builder {
            customTargetingValues[key] = TextUtils.join(",", values)
            return this
        }

        fun addCurrentOrientationInlineAdaptiveBannerAdSize(width: Int): Builder {
            adaptiveType = "CurrentOrientationInline"
            adaptiveAdWidth = width
            return this
        }

        /**
         * This is the only setter that fills adaptiveAdHeight, as the maximum height for the
         * inline size.
         */
        fun addInlineAdaptiveBannerAdSize(width: Int, maxHeight: Int): Builder {
            adaptiveType = "Inline"
            adaptiveAdWidth = width
            adaptiveAdHeight = maxHeight
            return this
        }

        /**
         * No validation is done; anything never set stays null, false or an empty map.
         */
        fun build() = AdRequestConfiguration(
            context = context,
            placement = placement,
            publisherProvidedId = publisherProvidedId,
            customTargetingValues = customTargetingValues,
            adaptiveAdWidth = adaptiveAdWidth,
            adaptiveAdHeight = adaptiveAdHeight,
            adaptiveType = adaptiveType,
            fromCustomAdapter = fromCustomAdapter,
            yieldGroupBidPriceRange = yieldGroupBidPriceRange
        )

        /**
         * Internal, so only code inside the module can mark a request as coming from the custom
         * adapter.
         */
        internal fun fromCustomAdapter(fromCustomAdapter: Boolean): Builder {
            this.fromCustomAdapter = fromCustomAdapter
            return this
        }

        fun publisherProvidedId(publisherProvidedId: String?): Builder {
            this.publisherProvidedId = publisherProvidedId
            return this
        }

        fun yieldGroupBidPriceRange(yieldGroupBidPriceRange: String?): Builder {
            this.yieldGroupBidPriceRange = yieldGroupBidPriceRange
            return this
        }
    }

    companion object {
        fun builder(context: Context, placement: String): Builder {
            return Builder(context, placement)
        }
    }
}
