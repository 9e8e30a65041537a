package com.dorvador.sdk.mediation.analytics

/**
 * Outcome of an upload that failed, with the HTTP code (or 202 when no reply came) and message.
 */
class Failure(val code: Int, val message: String) : EventUploadResult()
