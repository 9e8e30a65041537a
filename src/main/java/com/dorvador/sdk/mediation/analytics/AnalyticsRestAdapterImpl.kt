/*
 * Sends analytics events and tracker hits over HTTP through a Retrofit service that is built once,
 * on first use. logEvent posts the event list through suspendSafeExecute and returns its nullable
 * response. recordTrackers calls the given URL and turns any exception into an empty body, so
 * callers never see a failure.
 */
package com.dorvador.sdk.mediation.analytics

import com.dorvador.sdk.mediation.dorvador.suspendSafeExecute
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object AnalyticsRestAdapterImpl : AnalyticsRestAdapter {
    /**
     * The system property "dorvador.analytics.url" points the uploads at another host.
     */
    private val BASE_URL = System.getProperty("dorvador.analytics.url", "https://logs.analytics.example/")

    /**
     * The service is built on first access, so the base URL property must be set before the first
     * upload. Each connect, read and write waits at most 3000 ms, and the client does not retry
     * failed connections.
     */
    internal val restApi: AnalyticsApiService by lazy {
        val okHttpClient = OkHttpClient.Builder().connectTimeout(3000, TimeUnit.MILLISECONDS)
            .readTimeout(3000, TimeUnit.MILLISECONDS).writeTimeout(3000, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(false).build()

        Retrofit.Builder().baseUrl(BASE_URL).client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(AnalyticsApiService::class.java)
    }

    /**
     * The result may be null; AnalyticsRestManagerImpl.logEventSynchronously maps null to a
     * Failure.
     */
    override suspend fun logEvent(events: List<Event>): Response<ResponseBody?>? {
        return suspendSafeExecute {
            restApi.logEvent(
                eventSdkKey =
                "YOUR_EVENT_SDK_KEY",
                events = events
            )
        }
    }

    // Tracker failures are swallowed; an empty body is returned instead.
    override suspend fun recordTrackers(url: String): ResponseBody {
        return try {
            restApi.recordEvent(url)
        } catch (e: SocketTimeoutException) {
            e.message
            ResponseBody.create(null, "")
        } catch (e: Exception) {
            e.message
            ResponseBody.create(null, "")
        }
    }
}
