/*
 * A singleton that sends ad requests through a lazily built Retrofit client with Gson conversion,
 * aimed at the configured endpoint or a default URL.
 */
package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.DorvaDor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.OkHttpClient

object DorvaDorRestAdapterImpl : DorvaDorRestAdapter {

    private val restApi: DorvaDorApiService by lazy {
        val retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(OkHttpClient.Builder().build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        return@lazy retrofit.create(DorvaDorApiService::class.java)
    }

    /**
     * Evaluated when the object initializes. Because restApi is lazy, reassigning this before the
     * first getAd changes the base URL, but reassigning it afterwards has no effect.
     */
    var BASE_URL =
        DorvaDor.getAdConfigurationProvider()?.getAdConfiguration()?.config?.dorvaDorEndPointUrl
            ?: "https://adreq.ads.example/"

    override suspend fun getAd(params: Map<String, Any>): Response<AdResponse> {
        return restApi.getAd(params)
    }
}
