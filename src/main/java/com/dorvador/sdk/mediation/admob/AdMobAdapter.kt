/*
 * Routes each mediation request to the AdMob implementation for its format. Initialisation either
 * reports success at once or first runs MobileAds.initialize on a background coroutine. Each load
 * call builds a fresh ad object around the given configuration and callback and starts its load,
 * so the adapter itself holds no ad state. The native custom format and the unified format fail at
 * once with error code 5.
 */
package com.dorvador.sdk.mediation.admob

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

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AdMobAdapter : Adapter {
    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        // Skips MobileAds.initialize entirely for configurations from a custom adapter and reports
        // success synchronously on the caller's thread.
        if (configuration.fromCustomAdapter) {
            callback.onInitializationSucceeded()
        } else {
            // A new scope on the IO dispatcher is created on each call and not retained; success
            // is reported from the completion listener of MobileAds, not when launch returns.
            CoroutineScope(Dispatchers.IO).launch {
                MobileAds.initialize(context) {
                    notifySucceeded(callback, it)
                }
            }
        }
    }

    override fun loadAppOpenAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        AdMobAppOpenAd(configuration, callback).loadAd()
    }

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        AdMobBannerAd(configuration, callback).loadAd()
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        AdMobInterstitialAd(configuration, callback).loadAd()
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        // Native loading goes through a separate loader object, which receives the configuration
        // and callback as method arguments rather than through its constructor.
        AdMobNativeAdLoader().loadNativeAd(configuration, callback)
    }

    override fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        // Fails synchronously without touching the AdMob SDK; loadUnifiedAd below does the same
        // with the same code.
        callback.onFailure(AdError(5, "AdMob sdk doesn't supports native custom ad"))
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        AdMobRewardedAd(configuration, callback).loadAd()
    }

    override fun loadRewardedInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        AdMobRewardedInterstitialAd(configuration, callback).loadAd()
    }

    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        callback.onFailure(AdError(5, "AdMob sdk doesn't supports unified ad"))
    }

    override fun loadUnifiedAoiAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        // Defers to the default behaviour declared in Adapter.
        super.loadUnifiedAoiAd(configuration, callback)
    }

    /**
     * The InitializationStatus is received but not inspected, so per-adapter statuses never change
     * the outcome and success is always reported.
     */
    private fun notifySucceeded(
        callback: InitializationCompleteCallback,
        status: InitializationStatus
    ) {
        callback.onInitializationSucceeded()
    }
}
