/*
 * Declares fetching an ad as a Result that may hold null, plus firing a tracking URL.
 */
package com.dorvador.sdk.mediation.dorvador

internal interface DorvaDorRestManager {
    suspend fun getAd(params: Map<String, Any>): Result<Ad?>
    fun recordTrackingUrl(url: String)
}
