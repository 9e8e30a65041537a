/*
 * Contract for a loaded ad; eCPM stays null unless an implementation overrides it.
 */
package com.dorvador.sdk.mediation

interface Ad {
    val adType: AdType
    val ttl: Long
    fun destroy()
    val sdk: SDK
    val eCPM: Double?
        get() = null
}
