package com.dorvador.sdk.mediation

import android.content.Context

/**
 * Banner, interstitial, native and rewarded loads must be implemented, while the other formats
 * default to an empty body that never invokes the callback.
 */
interface Adapter {
    /**
     * Attempts to initiate the sdks that are available.
     *
     * @param context        context.
     * @param configuration  configuration for the Adapters to save initialization parameters.
     * @param callback       the completion handler
     */
    fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    )

    /**
     * Adapter implementation should load banner ads when its ad network mediation adapter sends an
     * ad request.
     *
     * @param configuration configuration information for the ad network mediation adapter.
     * @param callback the call back used to supply the ad pass in by an ad network.
     */
    fun loadBannerAd(configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>)

    /**
     * Adapter implementation should load Interstitial ads when its ad network mediation adapter sends an
     * ad request.
     * @param configuration configuration information for the ad network mediation adapter.
     *
     * @param callback the call back used to supply the ad pass in by an ad network.
     */
    fun loadInterstitialAd(configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>)

    /**
     * Load a Native ad.
     *
     * @param configuration configuration information for the ad network mediation adapter.
     * @param callback listener used to supply the ad pass in by an ad network.
     */
    fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    )

    /**
     * Load a Unified ad.
     *
     * @param configuration configuration information for the ad network mediation adapter.
     * @param callback listener used to supply the ad pass in by an ad network.
     */
    fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        // Default implementation - adapters that support this will override
    }

    /**
     * Load a Unified AOI ad.
     *
     * @param configuration configuration information for the ad network mediation adapter.
     * @param callback listener used to supply the ad pass in by an ad network.
     */
    fun loadUnifiedAoiAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        // Default implementation - adapters that support this will override
    }

    /**
     * Load Native Custom Format Ad from the network adapter
     * @param configuration configuration information for the ad network mediation adapter.
     *
     * @param callback the call back used to supply the ad pass in by an ad network.
     */
    fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        // Default implementation - adapters that support this will override
    }

    /**
     * Load a App Open ad.
     *
     * @param configuration configuration information for the ad network mediation adapter.
     * @param callback listener used to supply the ad pass in by an ad network.
     */
    fun loadAppOpenAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        // Default implementation - adapters that support this will override
    }

    /**
     * Load a rewarded interstitial ad.
     *
     * @param configuration configuration information for the ad network mediation adapter.
     * @param callback listener used to supply the ad pass in by an ad network.
     */
    fun loadRewardedInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        // Default implementation - adapters that support this will override
    }

    /**
     * Load a Rewarded Ad from the network adapter
     */
    fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    )

}
