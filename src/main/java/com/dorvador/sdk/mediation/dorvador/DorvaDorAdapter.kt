/*
 * Connects the Dorvador network to the mediation Adapter interface. Initialization reports success
 * at once. Rewarded and native custom format loads fail right away with error code 5. Native,
 * interstitial, banner and unified loads each create a new loader object for every request and
 * pass it the configuration and callback. No state is kept across calls.
 */
package com.dorvador.sdk.mediation.dorvador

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
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationUnifiedAd

class DorvaDorAdapter : Adapter {

    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        // No setup is done, and the context and configuration are ignored. Success is reported
        // synchronously on the calling thread.
        callback.onInitializationSucceeded()
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        // Fails before any network work with code 5, the same code used for native custom format
        // ads.
        callback.onFailure(AdError(5, "Dorvador sdk doesn't supports rewarded ad"))
    }

    override fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        callback.onFailure(AdError(5, "Dorvador sdk doesn't supports native custom ad"))
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        // A fresh loader per request, so nothing carries over between native loads.
        DorvaDorNativeAdLoader().loadNativeAd(configuration, callback)
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        // Built with the configuration and callback, then loadAd starts it. This method keeps no
        // reference to the object.
        DorvaDorInterstitialAd(configuration, callback).loadAd()
    }

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        // Same pattern as interstitials: one new banner object per request.
        DorvaDorBannerAd(configuration, callback).loadAd()
    }

    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        // A new unified loader per request, which receives the callback directly.
        DorvaDorUnifiedAdLoader(configuration, callback).loadUnifiedAd()
    }
}
