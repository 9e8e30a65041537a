/*
 * Turns each bid request into a Retrofit Call that the caller runs or enqueues. The ad unit id
 * goes in the adunit_id query, and the token, wrapped in BidToken and then the body type, is sent
 * as JSON through Gson.
 */
package com.dorvador.sdk.mediation.liftoff

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Header bidding for Liftoff: asks the bidder for a bid on an ad unit with the SDK's bidding token.
 * The bidder's address is the system property "liftoff.bid.url", read on first use.
 */
object LiftoffApiService {

    private interface BidApi {
        @POST("bid")
        fun getAd(@Query("adunit_id") adUnitId: String, @Body request: Vungle): Call<BidResponse>
    }

    /**
     * Built once, on the first getAd, and the base URL property is read only then, so changing
     * that property later has no effect on requests.
     */
    private val api: BidApi by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("liftoff.bid.url", "https://bid.liftoff.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(BidApi::class.java)
    }

    fun getAd(adUnitId: String, bidToken: String): Call<BidResponse> =
        api.getAd(adUnitId, Vungle(BidToken(bidToken)))
}
