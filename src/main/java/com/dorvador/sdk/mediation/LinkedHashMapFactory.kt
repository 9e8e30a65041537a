/*
 * Lets callers supply how untyped LinkedHashMaps are made; Default returns a new empty map each
 * call.
 */
package com.dorvador.sdk.mediation

fun interface LinkedHashMapFactory {
    fun create(): LinkedHashMap<Any, Any>

    companion object{
        val Default = LinkedHashMapFactory { LinkedHashMap<Any, Any>() }
    }
}
