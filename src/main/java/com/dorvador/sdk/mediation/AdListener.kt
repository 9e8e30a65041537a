/*
 * Receives the outcome of a load: onFailure gets an AdError, or the ad arrives through the method
 * for its format.
 */
package com.dorvador.sdk.mediation

interface AdListener {
    fun onFailure(adError: AdError)
    fun onBannerAdLoaded(ad: MediationBannerAd)
    fun onInterstitialAdLoaded(ad: MediationInterstitialAd)
    fun onRewardedAdLoaded(ad: MediationRewardedAd)

    fun onNativeCustomFormatAdLoaded(ad: MediationNativeCustomFormatAd)

    fun onAppOpenAdLoaded(ad: MediationAppOpenAd)

    fun onNativeAdLoaded(ad: MediationNativeAd)
}
