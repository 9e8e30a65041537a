/*
 * Describes one ad as parsed by Gson from the server JSON, with each property bound to its JSON
 * key.
 */
package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.Size
import com.google.gson.annotations.SerializedName

/**
 * Tracking holds the raw click and impression URLs, and AdRestManagerImpl replaces it with a
 * URL-decoded copy before returning the ad.
 */
data class Ad(
    @SerializedName("ecpm") val ecpm: Double?,
    @SerializedName("ttl")  val ttl: Int?,
    @SerializedName("ad_type") val adType: AdType,
    @SerializedName("dest_url") val destUrl: String? = null,
    @SerializedName("logo") val logo: String? = null,
    @SerializedName("main_image") val mainImage: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("body") val body: String? = null,
    @SerializedName("cta") val cta: String? = null,
    @SerializedName("html") val html: String? = null,
    @SerializedName("size") val size: Size? = null,
    @SerializedName("dsp_branding") val dspBranding: DSPBranding? = null,
    @SerializedName("tracking") val tracking: Tracking? = null
)
