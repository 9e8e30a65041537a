package com.dorvador.sdk.mediation

/**
 * [MediationUnifiedAd] unified interface to segregate banner ad, native ad, native custom format ad
 */
interface MediationUnifiedAd : Ad {

    var mediationCallback: MediationCallback?
    /**
     * Each property is null when the loaded ad is not of that format.
     */
    val bannerAd: MediationBannerAd?
    val nativeAd: MediationNativeAd?
    val nativeCustomFormatAd: MediationNativeCustomFormatAd?
}
