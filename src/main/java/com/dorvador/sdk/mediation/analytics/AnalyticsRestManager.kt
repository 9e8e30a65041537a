package com.dorvador.sdk.mediation.analytics

/**
 * Declares fire-and-forget event and tracker calls plus a suspending upload that returns a result.
 */
interface AnalyticsRestManager {
    fun logEvent(vararg event: Event)
    suspend fun logEventSynchronously(events: List<Event>): EventUploadResult
    fun recordTrackers(url: String)
}
