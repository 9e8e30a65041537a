package com.dorvador.sdk.mediation

/**
 * Load outcome. A failure carries no data, while a success carries the loaded ad of type R.
 */
internal sealed class AdResult<R> {
    internal class AdFailed<R> : AdResult<R>()
    internal class AdLoaded<R>(private val ad: R) : AdResult<R>() {
        fun getAd() = ad
    }
}
