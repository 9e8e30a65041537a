/*
 * Pairs an adapter name with a single true/false status flag.
 */
package com.dorvador.sdk.mediation

data class AdapterStatus(val adapterName: String, val status: Boolean)
