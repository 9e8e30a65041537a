package com.dorvador.sdk.mediation.util

/**
 * Receiver and prefix are ignored, so callers get no output.
 */
fun String.log(prefix: String = "") {
    // Intentionally does nothing.
}
