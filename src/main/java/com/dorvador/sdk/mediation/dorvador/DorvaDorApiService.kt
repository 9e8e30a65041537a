/*
 * Retrofit declaration of the ad server's getAd call, with every query parameter passed in one
 * map.
 */
package com.dorvador.sdk.mediation.dorvador

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * Retrofit service of the DorvaDor ad server.
 */
interface DorvaDorApiService {

    @GET("getAd")
    suspend fun getAd(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): Response<AdResponse>
}
