/*
 * Connects the mediation layer's Adapter interface to AppLovin MAX. initializeSdk builds an
 * AppLovin init configuration from configuration.id and the application context, with "max" as
 * mediation provider, and reports success once AppLovin's initialize completes. Each banner,
 * interstitial and rewarded load creates a new per-request AppLovin object and starts its load,
 * while native loading is handed to a new AppLovinNativeAdLoader. Native custom format and unified
 * requests fail at once with error code 5, because no AppLovin path exists for them here.
 */
package com.dorvador.sdk.mediation.applovin

import android.content.Context
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.Adapter
import com.dorvador.sdk.mediation.InitializationCompleteCallback
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationAppOpenAd
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationConfiguration
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationUnifiedAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration

class AppLovinAdapter : Adapter {

    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        // The application context is used for both the builder and getInstance, so a short-lived
        // Activity passed in is not handed to the AppLovin SDK.
        val sdkConfiguration = AppLovinSdkInitializationConfiguration.builder(
            configuration.id, context.applicationContext
        ).setMediationProvider("max").build()

        // The completion lambda ignores the configuration AppLovin passes back and calls only
        // onInitializationSucceeded; no path in this method ever reports an initialization
        // failure.
        AppLovinSdk.getInstance(context.applicationContext)
            .initialize(sdkConfiguration) { callback.onInitializationSucceeded() }
    }

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        // A new AppLovinBannerAd is built on every call. It reports success or failure straight to
        // the given callback, so the adapter keeps no reference to it.
        AppLovinBannerAd(configuration, callback).loadAd()
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        AppLovinInterstitialAd(configuration, callback).loadAd()
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        AppLovinRewardedAd(configuration, callback).loadAd()
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        AppLovinNativeAdLoader().loadNativeAd(configuration, callback)
    }

    override fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        // The failure is delivered synchronously in the calling thread, before any AppLovin
        // request is made; loadUnifiedAd uses the same code 5.
        callback.onFailure(AdError(errorCode = 5, errorMessage = "AppLovin sdk doesn't supports native custom ad"))
    }

    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        callback.onFailure(AdError(errorCode = 5, errorMessage = "AppLovin sdk doesn't supports unified ad"))
    }
}
