/*
 * Connects the mediation Adapter contract to the Audience Network SDK, and keeps no state of its
 * own. initializeSdk starts the SDK at most once per call path and turns its init result into the
 * success or failure callback. Banner, interstitial, rewarded and native requests each create a
 * fresh wrapper bound to that request's configuration and callback, and the wrapper reports the
 * load outcome itself. Native custom and unified requests fail at once with code 5. App open,
 * rewarded interstitial and unified app open requests fall through to the Adapter interface's
 * default behaviour.
 */
package com.dorvador.sdk.mediation.meta

import android.content.Context
import android.provider.Settings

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
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.BuildConfig

class MetaAdapter: Adapter {
    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        // BuildConfig is imported from com.facebook.ads, so this branch follows that library's
        // debug flag, not the app's own build type.
        if (BuildConfig.DEBUG) {
            // Registers this device's ANDROID_ID as a test device before initialization runs.
            AdSettings.addTestDevice(
                Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
            )
            AdSettings.isTestMode(context)
            // Inside this branch the flag is true, so test mode is switched on.
            AdSettings.setTestMode(BuildConfig.DEBUG)
        }

        // When the SDK already reports being initialized, success is sent at once and no second
        // init starts. Otherwise the listener maps the SDK result to success, or to failure
        // carrying the SDK's message.
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.buildInitSettings(context)
                .withInitListener { result ->
                    if (result.isSuccess) callback.onInitializationSucceeded() else callback.onInitializationFailed(result.message)
                }
                .initialize()
        } else {
            callback.onInitializationSucceeded()
        }
    }

    override fun loadAppOpenAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        super.loadAppOpenAd(configuration, callback)
    }

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        // A new MetaBannerAd is built for each request and owns the AdView it creates.
        MetaBannerAd(configuration, callback).loadAd()
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        MetaInterstitialAd(configuration, callback).loadAd()
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        // A new loader is created per request, and it receives the callback directly.
        MetaNativeAdLoader().loadNativeAd(configuration, callback)
    }

    override fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        // Fails synchronously without touching the SDK, using the same code 5 as unified ads.
        callback.onFailure(AdError(5, "Meta sdk doesn't supports native custom ad"))
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        // Rewarded requests are served by the rewarded interstitial wrapper, while
        // loadRewardedInterstitialAd below keeps the interface default.
        MetaRewardedInterstitialAd(configuration, callback).loadAd()
    }

    override fun loadRewardedInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        super.loadRewardedInterstitialAd(configuration, callback)
    }

    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        callback.onFailure(AdError(5, "Meta sdk doesn't supports unified ad"))
    }

    override fun loadUnifiedAoiAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        super.loadUnifiedAoiAd(configuration, callback)
    }
}
