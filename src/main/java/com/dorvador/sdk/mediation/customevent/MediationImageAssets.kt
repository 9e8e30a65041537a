/*
 * Pairs an optional icon with a main native image; both default to null.
 */
package com.dorvador.sdk.mediation.customevent

data class MediationImageAssets(
    val icon: DorvaDorNativeAdImage? = null,
    val image: DorvaDorNativeAdImage? = null
)
