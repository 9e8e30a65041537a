/*
 * Assembles a complete Event from the caller's ad data plus identity, network and device details
 * taken from the identifier helper and the context. Each call gets a fresh ULID id and the current
 * client timestamp.
 */
package com.dorvador.sdk.mediation.analytics

import android.content.Context
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.getAdRequestAsMap

internal class AnalyticsHelper(
    private val context: Context,
    private val adIdentifierHelper: AdIdentifierHelper
) {

    fun createEvent(
        reqId: String,
        eventType: EventType,
        ext: Map<String, String>,
        adType: String,
        placementId: String,
        adUnitId: String,
        sdkName: String,
        configuration: MediationAdConfiguration? = null
    ): Event {
        // Only ad-request adapter events from the GAM or DORVADOR SDK carry the request map instead
        // of the given extras.
        val isAdRequest =
            (sdkName == "GAM" || sdkName == "DORVADOR") && eventType == EventType.AD_REQUEST_ADAPTER

        return Event(
            id = ULID.generate(),
            userId = adIdentifierHelper.getAdvertisingId(),
            pkgName = context.packageName,
            sdkVer = "1.3.15",
            reqId = reqId,
            eventType = eventType,
            clientTs = System.currentTimeMillis(),
            ext = if (isAdRequest) configuration?.let {
                configuration.getAdRequestAsMap(
                    configuration.adTargeting
                )
            } else ext,
            adType = adType,
            placementId = placementId,
            adUnitId = adUnitId,
            sdkName = sdkName,
            userAgent = adIdentifierHelper.getUserAgentString(),
            networkType = adIdentifierHelper.getCurrentNetworkType(context),
            ipAddress = adIdentifierHelper.getPublicIP(),
            sessionId = adIdentifierHelper.getSessionId(),
            deviceInfo = if (eventType == EventType.AD_IMPRESSION)
                adIdentifierHelper.getDeviceDetails() else emptyMap()
        )
    }
}
