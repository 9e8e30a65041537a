package com.dorvador.sdk.mediation.analytics

import com.dorvador.sdk.mediation.EventType
import com.google.gson.annotations.SerializedName

/**
 * Event(analytics) – событие аналитики, сериализуемое через Gson.
 */
data class Event(
    @SerializedName("id") val id: String,
    @SerializedName("user_id") val userId: String?,

    @SerializedName("pkg_name") val pkgName: String,
    @SerializedName("sdk_ver") val sdkVer: String,
    @SerializedName("req_id") val reqId: String,

    @SerializedName("event_type") val eventType: EventType,

    @SerializedName("client_ts") val clientTs: Long,

    @SerializedName("ext") val ext: Map<String, Any>?,

    @SerializedName("ad_type") val adType: String,
    @SerializedName("placement_id") val placementId: String,
    @SerializedName("adunit_id") val adUnitId: String,
    @SerializedName("sdk_name") val sdkName: String,
    @SerializedName("user_agent") val userAgent: String,
    @SerializedName("network_type") val networkType: String,
    @SerializedName("ip") val ipAddress: String,
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("dev_info") val deviceInfo: Map<String, String>
)
