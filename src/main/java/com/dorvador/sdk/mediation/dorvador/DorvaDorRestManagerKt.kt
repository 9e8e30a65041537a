/*
 * Runs a suspending block and turns an IOException into null, while other exceptions propagate.
 */
@file:JvmName("DorvaDorRestManagerKt")

package com.dorvador.sdk.mediation.dorvador

import java.io.IOException

suspend inline fun <T> suspendSafeExecute(block: suspend () -> T): T? {
    return try {
        block()
    } catch (ioException: IOException) {
        null
    }
}
