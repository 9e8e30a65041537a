/*
 * Wraps a Meta Audience Network rewarded interstitial as a MediationRewardedAd that reports
 * SDK.META, AdType.REWARDED and the configured TTL. loadAd creates the network ad and an anonymous
 * listener. On load, the listener hands this object to the load callback and keeps the callback
 * that comes back, and completion, close, click and impression events are forwarded through it.
 * showAd and destroy act on the network ad only after loadAd has created it.
 */
package com.dorvador.sdk.mediation.meta

import android.content.Context
import android.content.pm.ActivityInfo
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationRewardedCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdmobErrorReporter
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedInterstitialAd
import com.facebook.ads.RewardedInterstitialAdListener

internal class MetaRewardedInterstitialAd constructor(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) : MediationRewardedAd {
    
    override val ttl: Long
        get() = mediationAdConfiguration.ttl

    override val sdk: SDK
        get() = SDK.META

    override val adType: AdType
        get() = AdType.REWARDED

    /**
     * Set from the result of the load callback's onSuccess, and event forwarding does nothing
     * while it is null.
     */
    override var mediationCallback: MediationRewardedCallback? = null

    private var rewardedInterstitialAd: RewardedInterstitialAd? = null

    fun loadAd() {
        rewardedInterstitialAd =
            RewardedInterstitialAd(mediationAdConfiguration.context, mediationAdConfiguration.adUnitId)

        val adListener = object : RewardedInterstitialAdListener {
            override fun onRewardedInterstitialCompleted() {
                mediationCallback?.onVideoComplete()
            }

            override fun onRewardedInterstitialClosed() {
                mediationCallback?.onVideoClosed()
            }

            override fun onError(ad: Ad?, error: AdError) {
                // Every load error is reported with the fixed code 205 and message, and the
                // network's AdError is not passed on.
                AdmobErrorReporter.reportFailure(
                    205,
                    "Failed to load ad",
                    callback
                )
            }

            override fun onAdLoaded(ad: Ad?) {
                // The safe cast yields null when onSuccess returns a callback that is not a
                // MediationRewardedCallback, and later events then go nowhere.
                mediationCallback = callback.onSuccess(this@MetaRewardedInterstitialAd) as? MediationRewardedCallback
            }

            override fun onAdClicked(ad: Ad?) {
                mediationCallback?.onAdClicked()
            }

            override fun onLoggingImpression(ad: Ad?) {
                mediationCallback?.onAdImpression()
            }
        }

        // let is needed because the property is a nullable var, even though it was assigned just
        // above.
        rewardedInterstitialAd?.let {
            val loadAdConfig = it.buildLoadAdConfig()
                .withAdListener(adListener)
                .build()
            it.loadAd(loadAdConfig)
        }
    }

    override fun showAd(context: Context) {
        rewardedInterstitialAd?.let {
            // SCREEN_ORIENTATION_UNSPECIFIED leaves the orientation to the system instead of
            // forcing one.
            val showAdConfig = it.buildShowAdConfig()
                .withAppOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .build()
            it.show(showAdConfig)
        }
    }

    override fun destroy() {
        // Destroys the network ad object and clears the reference, and later calls
        // to showAd become no-ops.
        rewardedInterstitialAd?.destroy()
        rewardedInterstitialAd = null
    }
}
