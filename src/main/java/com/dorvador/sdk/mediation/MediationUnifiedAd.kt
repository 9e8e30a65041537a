package com.dorvador.sdk.mediation

/**
 * [MediationUnifiedAd] unified interface to segregate banner ad, native ad, native custom format ad
 */
interface MediationUnifiedAd : Ad {

    var mediationCallback: MediationCallback
    /**
     * Each getter returns null when the loaded ad is not of that format.
     */
    fun getBannerAd(): MediationBannerAd?
    fun getNativeAd(): MediationNativeAd?
    fun getNativeCustomFormatAd(): MediationNativeCustomFormatAd?
}
