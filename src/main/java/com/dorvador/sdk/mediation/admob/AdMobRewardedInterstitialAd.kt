/*
 * Adapts one AdMob rewarded interstitial ad to the SDK's MediationRewardedAd interface, mirroring
 * the plain rewarded adapter but with AdType.REWARDED_INTERSTITIAL. Loading is asynchronous: a
 * successful load stores the ad, registers this object for full-screen events and hands it to the
 * load callback. That callback's return value becomes the rewarded callback that receives start,
 * impression, click, reward, close and complete. Load failures and show failures both go to the
 * load callback through AdmobErrorReporter, under different codes.
 */
package com.dorvador.sdk.mediation.admob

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
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

class AdMobRewardedInterstitialAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) : FullScreenContentCallback(), MediationRewardedAd {

    /**
     * Non-null only between a successful load and destroy; showAd needs it to be set.
     */
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null
    override val adType: AdType = AdType.REWARDED_INTERSTITIAL
    override val sdk: SDK = SDK.ADMOB
    override val ttl: Long = mediationAdConfiguration.ttl
    override val eCPM: Double? = mediationAdConfiguration.eCPM
    override var mediationCallback: MediationRewardedCallback? = null

    override fun destroy() {
        rewardedInterstitialAd = null
    }

    /**
     * No show is possible until onAdLoaded below has stored the ad.
     */
    fun loadAd() {
        val request = AdRequest.Builder().build()
        RewardedInterstitialAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            request,
            object : RewardedInterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedInterstitialAd) {
                    this@AdMobRewardedInterstitialAd.rewardedInterstitialAd = ad
                    // Without this, none of the overrides further down would receive AdMob's
                    // full-screen events.
                    ad.fullScreenContentCallback = this@AdMobRewardedInterstitialAd
                    // The safe cast leaves mediationCallback null when onSuccess returns another
                    // type, so rewards and events are then silently skipped.
                    mediationCallback = callback.onSuccess(this@AdMobRewardedInterstitialAd) as? MediationRewardedCallback
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // This assignment targets the outer property, because the anonymous callback
                    // declares no field of that name.
                    rewardedInterstitialAd = null
                    AdmobErrorReporter.reportFailure(201, "Failed to load ad", callback)
                }
            }
        )
    }

    override fun showAd(context: Context) {
        // Showing requires an Activity; any other context is reported as a show failure
        val block: Unit? = rewardedInterstitialAd?.takeIf { context is Activity }?.run {
            show(context as Activity) {
                // The amount from AdMob's reward item is wrapped unchanged in a Reward.
                mediationCallback?.onUserEarnedReward(Reward(it.amount))
            }
        }
        // Reached when no ad is held (never loaded, failed or destroyed) or the context is not an
        // Activity; it uses the same code as onAdFailedToShowFullScreenContent.
        block ?: run {
            AdmobErrorReporter.reportFailure(202, "Failed to show ad", callback)
        }
    }

    override fun onAdDismissedFullScreenContent() {
        mediationCallback?.onVideoClosed()
        mediationCallback?.onVideoComplete()
    }

    /**
     * Reports the same failure as showAd's fallback branch, so callers see a single code for every
     * show problem.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        AdmobErrorReporter.reportFailure(202, "Failed to show ad", callback)
        super.onAdFailedToShowFullScreenContent(adError)
    }

    override fun onAdImpression() {
        mediationCallback?.onAdImpression()
        super.onAdImpression()
    }

    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        super.onAdClicked()
    }

    override fun onAdShowedFullScreenContent() {
        mediationCallback?.onVideoStart()
    }
}
