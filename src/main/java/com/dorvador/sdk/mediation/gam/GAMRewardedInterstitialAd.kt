/*
 * Wraps a Google Mobile Ads rewarded interstitial as a MediationRewardedAd. loadAd starts the
 * load. On success it keeps the ad, attaches this object as the ad's full-screen listener, and
 * stores the callback returned by onSuccess as mediationCallback. showAd then needs an Activity.
 * Start, click, impression, dismissal and reward events are forwarded to mediationCallback. Load
 * and show failures go to AdmobErrorReporter with codes 201 and 202.
 */
package com.dorvador.sdk.mediation.gam

import android.app.Activity
import android.content.Context
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationRewardedCallback
import com.dorvador.sdk.mediation.Reward
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdmobErrorReporter
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

internal class GAMRewardedInterstitialAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>,
) : FullScreenContentCallback(), MediationRewardedAd {

    /**
     * Set only from the result of onSuccess. It stays null if that result is not a
     * MediationRewardedCallback, and every forwarded event is then dropped.
     */
    override var mediationCallback: MediationRewardedCallback? = null
    override val adType: AdType = AdType.REWARDED_INTERSTITIAL
    override val sdk: SDK = SDK.GAM
    /**
     * Read from the configuration on each access, unlike eCPM, which is copied once at
     * construction.
     */
    override val ttl: Long get() = mediationAdConfiguration.ttl
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null
    override val eCPM: Double? = mediationAdConfiguration.eCPM

    /**
     * Only drops the reference, so a later showAd call takes the failure branch and reports 202.
     */
    override fun destroy() {
        rewardedInterstitialAd = null
    }

    fun loadAd() {
        val adRequest =
            mediationAdConfiguration.getAdRequest(mediationAdConfiguration.adTargeting)

        RewardedInterstitialAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            adRequest,
            object : RewardedInterstitialAdLoadCallback() {
                // The LoadAdError's code and message are not passed on, so every load failure
                // reports the same 201.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    rewardedInterstitialAd = null
                    AdmobErrorReporter.reportFailure(
                        201,
                        "Failed to load ad",
                        callback
                    )
                }

                override fun onAdLoaded(ad: RewardedInterstitialAd) {
                    rewardedInterstitialAd = ad
                    // Attached here so full-screen events reach this object even before showAd
                    // runs.
                    rewardedInterstitialAd?.fullScreenContentCallback =
                        this@GAMRewardedInterstitialAd

                    // Uses a safe cast: a callback of another type leaves mediationCallback null
                    // rather than throwing.
                    mediationCallback =
                        callback.onSuccess(this@GAMRewardedInterstitialAd) as? MediationRewardedCallback
                }
            },
        )
    }

    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        super.onAdClicked()
    }

    /**
     * On each dismissal the close event is sent first, then the completion event.
     */
    override fun onAdDismissedFullScreenContent() {
        mediationCallback?.onVideoClosed()
        mediationCallback?.onVideoComplete()
    }

    override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
        AdmobErrorReporter.reportFailure(
            202,
            "Failed to show ad",
            callback
        )
        super.onAdFailedToShowFullScreenContent(adError)
    }

    override fun onAdImpression() {
        mediationCallback?.onAdImpression()
        super.onAdImpression()
    }

    override fun onAdShowedFullScreenContent() {
        mediationCallback?.onVideoStart()
    }

    /**
     * Showing needs both a loaded ad and an Activity context. If either is missing, adToShow is
     * null and the 202 failure is reported instead.
     */
    override fun showAd(context: Context) {
        val rewardedInterstitial = rewardedInterstitialAd
        val adToShow =
            if (context is Activity) rewardedInterstitial
            else null
        if (adToShow != null) {
            // Re-attaches this object as the listener right before showing, so show-time events
            // come here.
            rewardedInterstitial?.fullScreenContentCallback = this
            // Only the reward amount is passed on; the reward type from rewardItem is not used.
            adToShow.show(context as Activity) { rewardItem ->
                mediationCallback?.onUserEarnedReward(Reward(rewardItem.amount))
            }
        } else {
            AdmobErrorReporter.reportFailure(
                202,
                "Failed to show ad",
                callback
            )
        }
    }
}
