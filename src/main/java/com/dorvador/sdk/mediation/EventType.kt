/*
 * Enumerates the analytics event kinds, from ad opportunity and requests through impressions and
 * clicks to init and exceptions.
 */
package com.dorvador.sdk.mediation

/**
 * Kind of an analytics event; sent and filtered by its name.
 */
enum class EventType {
    AD_OPPORTUNITY,
    AD_REQUEST,
    AD_REQUEST_ADAPTER,
    AD_REQUEST_BACKFILL,
    AD_RESPONSE,
    AD_CACHED,
    AD_IMPRESSION,
    AD_CLICKED,
    AD_ECPM,
    INIT_REQUEST,
    INIT_RESPONSE,
    EXCEPTION
}
