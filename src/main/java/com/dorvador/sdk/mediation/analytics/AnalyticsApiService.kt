/*
 * Declares the analytics endpoints for Retrofit: a batched event POST and a GET to any tracker
 * URL.
 */
package com.dorvador.sdk.mediation.analytics

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Retrofit service of the analytics host: batched event upload and ad tracker calls.
 */
interface AnalyticsApiService {

    /**
     * Returning Response lets the caller read a failing HTTP status instead of getting an
     * exception.
     */
    @POST("events")
    suspend fun logEvent(
        @Header("x-event-sdk-key") eventSdkKey: String,
        @Body events: List<Event>
    ): Response<ResponseBody?>

    @GET
    suspend fun recordEvent(@Url url: String): ResponseBody
}
