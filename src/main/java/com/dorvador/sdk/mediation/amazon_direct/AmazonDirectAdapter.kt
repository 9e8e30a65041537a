/*
 * Connects the mediation layer to Amazon's DTB ads SDK. initializeSdk registers the app and
 * reports success. Each load method hands its configuration and callback to a new ad object for
 * that format, which runs its own request and reports back through that callback. Native ads are
 * refused at once. The adapter holds no fields, so calls share no state here, and a member
 * extension turns a bid response's price point into an eCPM from the configuration's price table.
 */
package com.dorvador.sdk.mediation.amazon_direct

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
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.SDKUtilities

class AmazonDirectAdapter : Adapter {

    override fun initializeSdk(context: Context, configuration: MediationConfiguration,
                               callback: InitializationCompleteCallback) {
        // The app key comes from configuration.id, and the application context is passed rather
        // than the caller's context.
        AdRegistration.getInstance(configuration.id, context.applicationContext)
        AdRegistration.enableTesting(false)
        AdRegistration.enableLogging(false)
        AdRegistration.useGeoLocation(false)
        // Success is reported synchronously right after the settings calls; this method has no
        // path that reports an initialization failure.
        callback.onInitializationSucceeded()
    }

    override fun loadBannerAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>) {
        AmazonDirectBannerAd(configuration, callback).loadAd()
    }

    override fun loadInterstitialAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>) {
        AmazonDirectInterstitialAd(configuration, callback).loadAd()
    }

    override fun loadNativeAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>) {
        // Native is the one format refused here: the failure, with code 5, goes to the callback
        // before any request is made.
        callback.onFailure(AdError(errorCode = 5, errorMessage = "Amazon Direct sdk doesn't supports native ad"))
    }

    override fun loadRewardedAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>) {
        AmazonDirectRewardedAd(configuration, callback).loadAd()
    }

    override fun loadUnifiedAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>) {
        AmazonDirectUnifiedAd(configuration, callback).loadAd()
    }


    /*SDK specific implementation*/
    internal fun MediationAdConfiguration.getECPMFromPricePoints(response: DTBAdResponse): Double {
        // Each configured entry's pricePoints string is compiled as a regex and searched for
        // anywhere in the response's price point. The first matching entry in list order wins, so
        // if entries A then B both match, A's eCpm is returned. A null list or no match yields
        // 0.0.
        pricePoints?.let { list ->
            val pricePoint = list
                    .find {
                        Regex(it.pricePoints).find(SDKUtilities.getPricePoint(response)) != null
                    }
            pricePoint?.let {
                return it.eCpm
            }
        }
        return 0.0
    }


}
