/*
 * Declares the single operation for recording an analytics Event.
 */
package com.dorvador.sdk.mediation.analytics

internal interface Analytics {
    fun logEvent(event: Event)
}
