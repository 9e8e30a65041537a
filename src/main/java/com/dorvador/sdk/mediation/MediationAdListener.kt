package com.dorvador.sdk.mediation

/**
 * An implementation of [AdListener] to listen to ad events triggered by SDKs.
 */
abstract class MediationAdListener() : AdListener {
    /**
     * Load callbacks default to no-ops, so a subclass overrides only the formats it requests;
     * unhandled loads are silently dropped.
     */
    override fun onInterstitialAdLoaded(ad: MediationInterstitialAd) {}
    override fun onNativeAdLoaded(ad: MediationNativeAd) {}
    override fun onRewardedAdLoaded(ad: MediationRewardedAd) {}
    override fun onBannerAdLoaded(ad: MediationBannerAd) {}
    override fun onAppOpenAdLoaded(ad: MediationAppOpenAd) {}
    override fun onNativeCustomFormatAdLoaded(ad: MediationNativeCustomFormatAd) {}

}
