/*
 * Internal ad cache keyed by strings, with lookups by bid price range, by ad unit and placement,
 * or by header-bidding origin.
 */
package com.dorvador.sdk.mediation

internal interface Cache {
    fun exists(key: String): Boolean

    fun getOrNull(key: String, bidPriceRange: String): CacheEntry?
    fun getAdOrNullForAdUnitId(adUnitId: String, placement: String): CacheEntry?
    fun getOrNullAdFromHeaderBidding(key: String, bidPriceRange: String): CacheEntry?
    fun put(key: String, adData: CacheEntry): Boolean
    fun doesAdExistForSdk(
        key: String,
        sdk: SDK,
        adUnitId: String,
        adType: AdType
    ): Boolean
}
