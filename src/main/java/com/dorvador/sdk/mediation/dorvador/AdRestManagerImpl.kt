/*
 * Fetches an ad through the REST adapter and maps the HTTP response to a Result holding the first
 * ad or an AdError. processResponse checks, in turn, for a null response, the HTTP status, a
 * missing body, the success flag and an empty ads list. Tracker URLs are passed on to the
 * analytics manager.
 */
package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.analytics.AnalyticsRestManager
import java.net.URLDecoder
import retrofit2.Response

internal class AdRestManagerImpl(private val analyticsRestManager: AnalyticsRestManager) : DorvaDorRestManager {

    override suspend fun getAd(params: Map<String, Any>): Result<Ad> {
        val response = suspendSafeExecute {
            DorvaDorRestAdapterImpl.getAd(params)
        }
       return  processResponse(response)
    }
    /**
     * Rebuilds Tracking with each click and impression URL percent-decoded as UTF-8, and a null
     * list stays null.
     */
    private fun decodeTrackingUTF8(tracking: Tracking?): Tracking? {
        if (tracking == null) return null
        val decodedClickUrls = tracking.click?.map { URLDecoder.decode(it, "UTF-8")}
        val decodedImpressionUrls = tracking.impression?.map { URLDecoder.decode(it, "UTF-8") }
        return Tracking(click = decodedClickUrls, impression = decodedImpressionUrls)
    }
    private fun processResponse(response: Response<AdResponse>?) :Result<Ad> {
        return try {
            // A null response becomes code 510 with a network error message.
            if (response == null) {
                Failure(AdError(510, "Network connection error"))
            } else if (response.isSuccessful) {
                val body = response.body()
                if (body == null) {
                    Failure(AdError(response.code(), "Request failed with code: ${response.code()}"))
                } else if (body.success) {
                    // A successful reply with no ads maps to code 3 (no fill), and otherwise only
                    // the first ad is kept.
                    if (body.ads.isEmpty()) {
                        Failure(AdError(3, "No fill"))
                    } else {
                        Success(data =  body.ads[0].copy(
                            tracking = decodeTrackingUTF8(body.ads[0].tracking)
                        ))
                    }
                } else {
                    Failure(
                        error = AdError(
                            body.error?.code ?: 0,
                            body.error?.message ?: "Request failed"
                        )
                    )
                }
            } else {
                Failure(AdError(response.code(), "Request failed with code: ${response.code()}"))
            }
        }catch (e: Exception){
            // Any exception while processing becomes code 500, for example URLDecoder throwing on
            // a malformed percent sequence in a tracker URL.
            return Failure(AdError(500, "Error processing response: ${e.message}"))
        }
    }

    override fun recordTrackingUrl(url:String){
        analyticsRestManager.recordTrackers(url)
    }


}
