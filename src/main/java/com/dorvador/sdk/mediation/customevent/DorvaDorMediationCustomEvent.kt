/*
 * Serves as the Google mediation adapter. It reports fixed SDK and adapter versions, starts
 * DorvaDor, and passes each banner, interstitial or native load to a custom event object made for
 * that request. Every load first turns the request's server parameter bundle into a
 * ServerParameter, which is null when the entry is missing or cannot be parsed, and passes it on
 * unchanged. The companion keys name the bundle entry and the two JSON fields that
 * extractServerParameter reads.
 */
package com.dorvador.sdk.mediation.customevent

import android.content.Context
import com.dorvador.sdk.mediation.DorvaDor
import com.dorvador.sdk.mediation.AdapterStatus
import com.dorvador.sdk.mediation.InitializationListener
import com.dorvador.sdk.mediation.util.log
import com.dorvador.sdk.mediation.util.sdkDebugLog
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper

/**
 * Adapter entry point that Google mediation calls to initialize DorvaDor and to load banner,
 * interstitial and native ads.
 */
class DorvaDorMediationCustomEvent : Adapter() {

    companion object {
        /**
         * Bundle key whose string value is a JSON object holding the two keys below.
         */
        const val KEY_PARAMETER = "parameter"
        const val KEY_PLACEMENT_ID = "placement_id"
        const val KEY_YIELD_GROUP_BID_PRICE = "yield_group_bid_price_range"
    }

    //SDK Version
    override fun getSDKVersionInfo(): VersionInfo {
        // Split on dots into three parts, so "1.0.0" gives VersionInfo(1, 0, 0). Fewer than three
        // parts falls back to 0.0.0, and a part that is not a number would make toInt throw.
        val version = "1.0.0".split(".")
        return if (version.size >= 3) {
            VersionInfo(
                version[0].toInt(),
                version[1].toInt(),
                version[2].toInt()
            )
        } else {
            VersionInfo(0, 0, 0)
        }
    }

    //Adapter Version
    override fun getVersionInfo(): VersionInfo {
        val version = "1.0.0.0".split(".")
        return if (version.size >= 4) {
            VersionInfo(
                version[0].toInt(),
                version[1].toInt(),
                version[2].toInt() * 100 + version[3].toInt()
            )
        } else {
            VersionInfo(0, 0, 0)
        }
    }

    //Init Callback
    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: List<MediationConfiguration>
    ) {
        "Custom event init called".log()
        sdkDebugLog("CustomMediationEvent", "Custom event init called")
        // Marks DorvaDor as running under this adapter before the SDK is initialized.
        DorvaDor.setFromCustomAdapter()
        // Google's initialization callback is answered only from inside this listener, so success
        // is reported only when DorvaDor calls onInitializationComplete.
        DorvaDor.initializeSdk(
            context = context,
            listener = object : InitializationListener {
                override fun onInitializationComplete(adapterStatus: List<AdapterStatus>) {
                    // Success is reported once DorvaDor finishes, whatever the listed adapter
                    // statuses are; no failure path is reported from here.
                    initializationCompleteCallback.onInitializationSucceeded()
                    "DorvaDor sdk initialized".log()
                    sdkDebugLog("CustomMediationEvent", "DorvaDor sdk initialized")
                }
            }
        )
    }

    //Banner load
    override fun loadBannerAd(
        configuration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        // A null result from a missing or bad parameter is still passed to the banner ad, so the
        // load is attempted anyway.
        val serverParameter = extractServerParameter(configuration.serverParameters)
        sdkDebugLog("CustomMediationEvent", "load banner ad called placement is ${serverParameter?.placementId} bidPrice is ${serverParameter?.yieldGroupBidPriceRange}")
        "load banner ad called placement is ${serverParameter?.placementId} bidPrice is ${serverParameter?.yieldGroupBidPriceRange}".log()
        //Load banner ad with server parameter
        DorvaDorCustomEventBannerAd(configuration, callback, serverParameter).loadAd()
    }

    //Interstitial load
    override fun loadInterstitialAd(
        configuration: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        // With a null parameter the interstitial still loads, using an empty placement id and no
        // bid price range.
        val serverParameter = extractServerParameter(configuration.serverParameters)
        sdkDebugLog("CustomMediationEvent", "load interstitial ad called placement is ${serverParameter?.placementId} bidPrice is ${serverParameter?.yieldGroupBidPriceRange}")
        //Load interstitial ad with server parameter
        DorvaDorCustomInterstitialAd(configuration, callback, serverParameter).loadAd()
    }

    //Native ad load
    override fun loadNativeAd(
        configuration: MediationNativeAdConfiguration,
        callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
    ) {
        // As with the other formats, a null parameter is handed over unchanged and the load goes
        // ahead.
        val serverParameter = extractServerParameter(configuration.serverParameters)
        sdkDebugLog("CustomMediationEvent", "load native ad called placement is ${serverParameter?.placementId} bidPrice is ${serverParameter?.yieldGroupBidPriceRange}")
        //Load native ad with server parameter
        DorvaDorCustomEventNativeAd(configuration, callback, serverParameter).loadAd()
    }

}
