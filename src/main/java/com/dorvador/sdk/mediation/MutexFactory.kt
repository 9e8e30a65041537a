/*
 * Creates Mutex instances; Default is one shared factory that makes a new unlocked Mutex per call.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.sync.Mutex

fun interface MutexFactory {

    fun create(): Mutex

    companion object {
        val Default = MutexFactory { Mutex() }
    }

}
