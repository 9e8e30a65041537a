/*
 * Declares suspending network calls for uploading event batches and requesting tracker URLs.
 */
package com.dorvador.sdk.mediation.analytics

import okhttp3.ResponseBody
import retrofit2.Response

interface AnalyticsRestAdapter {

    suspend fun logEvent(events: List<Event>): Response<ResponseBody?>?

    suspend fun recordTrackers(url: String): ResponseBody
}
