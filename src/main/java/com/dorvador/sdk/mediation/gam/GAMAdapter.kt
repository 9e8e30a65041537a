/*
 * Routes each ad-format load request from the mediation layer to a Google Ad Manager
 * implementation and starts the Mobile Ads SDK. Every load method builds a fresh loader or ad
 * object from the configuration and callback and starts the load at once, so no state is shared
 * between requests. Results come back through the callback that object holds. Four of the loads
 * first run the Adapter interface's default implementation before handing off. Initialization
 * either reports success at once or waits for the SDK's completion listener.
 */
package com.dorvador.sdk.mediation.gam

import android.content.Context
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class GAMAdapter : Adapter {

    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        // When the configuration comes from a custom adapter, success is reported synchronously
        // without touching MobileAds. Otherwise success is reported only when the SDK's
        // initialization listener fires.
        if (configuration.fromCustomAdapter) {
            callback.onInitializationSucceeded()
        } else {
            // The initialize call is launched in a coroutine on the IO dispatcher, so
            // initializeSdk returns before initialization finishes and the callback fires later
            // from the listener.
            CoroutineScope(Dispatchers.IO).launch {
                MobileAds.initialize(context) {
                    callback.onInitializationSucceeded()
                }
            }
        }
    }

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        GAMBannerAd(configuration, callback).loadAd()
    }

    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        // The interface default runs before the GAM loader, and both receive the same callback.
        super.loadUnifiedAd(configuration, callback)
        GAMUnifiedAdLoader(configuration, callback).loadUnifiedAd()
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        // Unlike the other formats, the native loader takes configuration and callback as
        // arguments to each call rather than in its constructor.
        GAMNativeAdLoader().loadNativeAd(configuration, callback)
    }

    override fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        super.loadNativeCustomFormatAd(configuration, callback)
        GAMNativeAdLoader().loadNativeCustomFormatAd(configuration, callback)
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        GAMInterstitialAd(configuration, callback).loadAd()
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        GAMRewardedAd(configuration, callback).loadAd()
    }

    override fun loadRewardedInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        // Rewarded interstitial uses the rewarded callback type but loads through its own GAM
        // class.
        GAMRewardedInterstitialAd(configuration, callback).loadAd()
    }

    override fun loadAppOpenAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        super.loadAppOpenAd(configuration, callback)
        GamAppOpenAd(configuration, callback).loadAd()
    }

    override fun loadUnifiedAoiAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        super.loadUnifiedAoiAd(configuration, callback)
        // Unified AOI requests use the same app-open callback type as loadAppOpenAd but load
        // through a separate GAM class.
        GAMUnifiedAoiAd(configuration, callback).loadAd()
    }

}
