/*
 * Closed hierarchy of upload outcomes, so a `when` over it can be exhaustive.
 */
package com.dorvador.sdk.mediation.analytics

sealed class EventUploadResult
