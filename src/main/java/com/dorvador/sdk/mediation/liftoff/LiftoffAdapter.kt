/*
 * Starts the Vungle SDK and loads each ad format through its own Liftoff ad class. Every load
 * fetches a bidding token and creates a new ad object that owns the callback, so the adapter keeps
 * no state between calls. Native custom format and unified ads fail at once through the callback.
 */
package com.dorvador.sdk.mediation.liftoff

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
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError

/**
 * Starts the Vungle SDK with the partner's app id and hands each format to its Liftoff ad, with the
 * SDK's bidding token for header bidding.
 */
class LiftoffAdapter : Adapter {

    override fun initializeSdk(
        context: Context,
        configuration: MediationConfiguration,
        callback: InitializationCompleteCallback
    ) {
        // The configuration id is passed as the app id, and the listener maps success and failure
        // onto the mediation callback one to one.
        VungleAds.init(context, configuration.id, object : InitializationListener {
            override fun onSuccess() {
                callback.onInitializationSucceeded()
            }

            override fun onError(vungleError: VungleError) {
                // Only the Vungle error's message is passed on, not its code.
                callback.onInitializationFailed(vungleError.errorMessage)
            }
        })
    }

    /**
     * The token is asked of the SDK on every load rather than cached; it may be null and is passed
     * on as is.
     */
    private fun bidToken(configuration: MediationAdConfiguration): String? =
        VungleAds.getBiddingToken(configuration.context)

    override fun loadBannerAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
    ) {
        // The new ad object is not stored here; it reports the outcome through the callback alone.
        LiftoffBannerAd(configuration, callback).loadAd(bidToken(configuration))
    }

    override fun loadInterstitialAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
    ) {
        LiftoffInterstitialAd(configuration, callback).loadAd(bidToken(configuration))
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        LiftoffNativeAd(configuration, callback).loadAd(bidToken(configuration))
    }

    override fun loadRewardedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
    ) {
        LiftoffRewardedAd(configuration, callback).loadAd(bidToken(configuration))
    }

    override fun loadAppOpenAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        LiftoffAppOpenAd(configuration, callback).loadAd(bidToken(configuration))
    }

    /**
     * Uses the app-open callback type, so a result comes back as a MediationAppOpenAd.
     */
    override fun loadUnifiedAoiAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
    ) {
        LiftoffUnifiedAoiAd(configuration, callback).loadAd(bidToken(configuration))
    }

    override fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>
    ) {
        // Fails synchronously, before any SDK call, with the same code 5 that the unified ad path
        // uses.
        callback.onFailure(AdError(5, "Liftoff sdk doesn't supports native custom ad"))
    }

    override fun loadUnifiedAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>
    ) {
        callback.onFailure(AdError(5, "Liftoff sdk doesn't supports unified ad"))
    }
}
