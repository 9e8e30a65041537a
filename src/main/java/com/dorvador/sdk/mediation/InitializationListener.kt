/*
 * Receives the per-adapter statuses when SDK initialisation finishes.
 */
package com.dorvador.sdk.mediation

/**
 * Told once initialisation ends, with the status of each partner adapter that was initialised.
 */
interface InitializationListener {
    fun onInitializationComplete(adapterStatus: List<AdapterStatus>)
}
