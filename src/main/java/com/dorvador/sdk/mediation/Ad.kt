package com.dorvador.sdk.mediation

interface Ad {
    fun getAdType(): AdType
    fun getTtl(): Long
    fun destroy()
    fun getSdk(): SDK
    /**
     * Defaults to null, so only ad types that report a price need to override this.
     */
    fun getECPM(): Double?{
        return null;
    }
}
