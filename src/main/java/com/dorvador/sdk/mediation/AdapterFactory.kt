package com.dorvador.sdk.mediation

/**
 * Implementations must return an adapter for every SDK value, because the return type does not
 * allow null.
 */
interface AdapterFactory {
    /**
     * Get adapter object based on the [SDK] name
     */
    fun createAdapter(sdk: SDK): Adapter
}
