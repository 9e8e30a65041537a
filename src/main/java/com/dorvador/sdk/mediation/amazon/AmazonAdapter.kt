/*
 * Sends each ad format request to an Amazon-backed loader. Banner, interstitial, rewarded and
 * unified requests each build a fresh loader from the configuration and callback and start it at
 * once, so no state is kept between requests. Native requests fail immediately with error code 5.
 * Initialization registers with AdRegistration using configuration.id and turns off testing,
 * logging and geolocation before reporting success.
 */
package com.dorvador.sdk.mediation.amazon

import android.content.Context
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.Adapter
import com.dorvador.sdk.mediation.InitializationCompleteCallback
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationConfiguration
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationUnifiedAd
import com.amazon.device.ads.AdRegistration

class AmazonAdapter : Adapter {
    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        // The application context is passed so a short-lived context such as an Activity is not
        // handed to the Amazon SDK.
        AdRegistration.getInstance(
            configuration.id,
            context.applicationContext
        )
        AdRegistration.enableTesting(false)
        AdRegistration.enableLogging(false)
        AdRegistration.useGeoLocation(false)
        // Success is reported right after the setting calls, with no result from them inspected.
        callback.onInitializationSucceeded()
    }

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        AmazonBannerAd(configuration, callback).loadAd()
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        AmazonInterstitialAd(configuration, callback).loadAd()
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        // Amazon sdk doesn't supports native ads
        callback.onFailure(AdError(5, "Amazon sdk doesn't supports native ad"))
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        AmazonRewardedAd(configuration, callback).loadAd()
    }

    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        // Unified ads are started through loadUnifiedAd, not loadAd as the other formats are.
        AmazonUnifiedAdLoader(configuration, callback).loadUnifiedAd()
    }
}
