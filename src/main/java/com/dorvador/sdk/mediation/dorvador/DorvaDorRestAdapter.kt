/*
 * Declares a suspending ad request that takes a parameter map and returns Retrofit's response.
 */
package com.dorvador.sdk.mediation.dorvador

import retrofit2.Response

interface DorvaDorRestAdapter {
    suspend fun getAd(params: Map<String, Any>): Response<AdResponse>
}
