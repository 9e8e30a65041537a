/*
 * Holds every parameter for one ad request from one SDK: request id, placement, SDK, Android
 * context and ad unit, plus optional targeting, sizing, duration, price, TTL and partner settings.
 * The hand-written equals and hashCode cover the same fields, including the Context and the
 * mutable isHeadersBinding flag, so two configurations match only when all of them agree.
 */
package com.dorvador.sdk.mediation

import android.content.Context

import com.dorvador.sdk.mediation.amazon.PricePoints

/**
 * Mediation configuration holding parameters for initializing and managing an ad request
 * from a specific SDK.
 */
data class MediationAdConfiguration constructor(
    val reqId: String,
    val placement: Placement,
    val sdk_name: SDK,
    val context: Context,
    val adUnitId: String,
    val adTargeting: Map<String,String>? = null,
    val adSlot: String? = null,
    val nativeCustomFormatId: List<String>? = null,
    val minAdDuration: Int? = null,
    val maxAdDuration: Int? = null,
    val adSize: List<MediationAdSize>? = null,
    val publisherProvidedId: String? = null,
    val customTargetingValues: Map<String,String>? = null,
    val pricePoints: List<PricePoints>? = null,
    val adaptiveAdWidth: Int? = null,
    val adaptiveType: String? = null,
    val adaptiveAdHeight: Int? = null,
    val ttl: Long = 0L,
    val mmPartner: String? = null,
    var isHeadersBinding: Boolean = false,
    val eCPM: Double? = null
) {

    /**
     * Folds the fields in declaration order as result = 31 * result + fieldHash, and a null
     * optional field adds 0. It uses the same fields as equals, so equal configurations hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = reqId.hashCode()
        result = 31 * result + placement.hashCode()
        result = 31 * result + sdk_name.hashCode()
        // The Context is hashed and compared with its own hashCode and equals, so two otherwise
        // identical configurations can differ by the Context they carry.
        result = 31 * result + context.hashCode()
        result = 31 * result + adUnitId.hashCode()
        result = 31 * result + (adTargeting?.hashCode() ?: 0)
        result = 31 * result + (adSlot?.hashCode() ?: 0)
        result = 31 * result + (nativeCustomFormatId?.hashCode() ?: 0)
        // Nullable Int fields add their raw value, so a minAdDuration of 30 adds 30, and null adds
        // 0, the same as an explicit 0.
        result = 31 * result + (minAdDuration ?: 0)
        result = 31 * result + (maxAdDuration ?: 0)
        result = 31 * result + (adSize?.hashCode() ?: 0)
        result = 31 * result + (publisherProvidedId?.hashCode() ?: 0)
        result = 31 * result + (customTargetingValues?.hashCode() ?: 0)
        result = 31 * result + (pricePoints?.hashCode() ?: 0)
        result = 31 * result + (adaptiveAdWidth?.hashCode() ?: 0) // Hash for adaptiveAdWidth
        result = 31 * result + (adaptiveType?.hashCode() ?: 0) // Hash for adaptiveType
        result = 31 * result + (adaptiveAdHeight?.hashCode() ?: 0) // Hash for adaptiveAdHeight
        result = 31 * result + ttl.hashCode() // Hash for TTL (Time To Live)
        result = 31 * result + (mmPartner?.hashCode() ?: 0) // Hash for mmPartner
        // isHeadersBinding is a var. Changing it changes this hash, so an instance should not be
        // changed while it is a key in a hash-based map or set.
        result = 31 * result + (if (isHeadersBinding) 1 else 0) // Hash for isHeadersBinding
        result = 31 * result + (eCPM?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediationAdConfiguration) return false
        if (reqId != other.reqId) return false
        if (placement != other.placement) return false
        if (sdk_name != other.sdk_name) return false
        if (context != other.context) return false
        if (adUnitId != other.adUnitId) return false
        if (adTargeting != other.adTargeting) return false
        if (adSlot != other.adSlot) return false
        if (nativeCustomFormatId != other.nativeCustomFormatId) return false
        if (minAdDuration != other.minAdDuration) return false
        if (maxAdDuration != other.maxAdDuration) return false
        if (adSize != other.adSize) return false
        if (publisherProvidedId != other.publisherProvidedId) return false
        if (customTargetingValues != other.customTargetingValues) return false
        if (pricePoints != other.pricePoints) return false
        if (adaptiveAdWidth != other.adaptiveAdWidth) return false 
        if (adaptiveType != other.adaptiveType) return false 
        if (adaptiveAdHeight != other.adaptiveAdHeight) return false
        if (ttl != other.ttl) return false 
        if (mmPartner != other.mmPartner) return false 
        if (isHeadersBinding != other.isHeadersBinding) return false
        // Casting to Any? makes the comparison use Double.equals instead of IEEE comparison, so
        // NaN equals NaN and 0.0 differs from -0.0. This matches eCPM?.hashCode() above.
        if ((eCPM as Any?) != (other.eCPM as Any?)) return false
        return true
    }
}
