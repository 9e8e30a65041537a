package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.analytics.Analytics
import com.dorvador.sdk.mediation.analytics.AnalyticsHelper

internal object AdLogger {
    // Lateinit: must be set through initialize() before use
    private lateinit var analytics: Analytics
    private lateinit var analyticsHelper: AnalyticsHelper

    /**
     * Initializes the logger with the required dependencies.
     */
    fun initialize(analytics: Analytics, analyticsHelper: AnalyticsHelper) {
        this.analytics = analytics
        this.analyticsHelper = analyticsHelper
    }

    /**
     * Builds and logs an event in one step.
     */
    fun logEvent(
        reqId: String,
        eventType: EventType,
        adType: AdType? = null,
        placementId: String? = null,
        adUnitId: String? = null,
        sdkName: SDK? = null,
        error: AdError? = null, // <-- Directly pass the error object
        configuration: MediationAdConfiguration? = null,
        extraParams: Map<String, String> = emptyMap()

    ) {
        // Guard against use before initialization
        if (!::analytics.isInitialized || !::analyticsHelper.isInitialized) {
            // Throws rather than dropping the event, so every call path must run initialize()
            // first.
            throw IllegalStateException("AdLogger is not initialized. Call AdLogger.initialize() first.")
        }

        val params = mutableMapOf<String, String>()

        // Automatically add the error string if it exists
        if (error != null) {
            // The error is logged via its data class toString(), which holds both code and
            // message.
            params["errorLog"] = error.toString()
        }

        // Add any other extra parameters
        params.putAll(extraParams)

        // Create the event data through the helper
        val eventData = analyticsHelper.createEvent(
            reqId = reqId,
            eventType = eventType,
            params,
            adType = adType?.name ?: "",
            placementId = placementId ?: "",
            adUnitId = adUnitId ?: "",
            sdkName?.name ?: "",
            configuration,

        )

        analytics.logEvent(eventData)
    }
}
