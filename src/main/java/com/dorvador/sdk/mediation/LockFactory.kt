/*
 * Creates Mutex instances; default() builds a factory giving a new unlocked Mutex per call.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.sync.Mutex

fun interface LockFactory {
    fun create(): Mutex

    companion object{
        fun default() = LockFactory { Mutex() }
    }
}
