/*
 * Wraps one AdMob rewarded ad behind the SDK's MediationRewardedAd contract. loadAd requests the
 * ad. On success it keeps the ad, makes this object its full-screen content callback and passes
 * itself to the load callback, which returns the rewarded callback that later events go to. showAd
 * needs a prior successful load and an Activity. AdMob's full-screen events are then forwarded as
 * start, impression, click, reward, close and complete.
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
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdMobRewardedAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) : FullScreenContentCallback(), MediationRewardedAd {

    /**
     * Set only by a successful load; it is null before loading, after a failed load and after
     * destroy, and showAd then reports a failure.
     */
    private var rewardedAd: RewardedAd? = null
    override val adType: AdType = AdType.REWARDED
    override val sdk: SDK = SDK.ADMOB
    override val ttl: Long = mediationAdConfiguration.ttl
    override var eCPM: Double? = mediationAdConfiguration.eCPM
    override var mediationCallback: MediationRewardedCallback? = null

    override fun destroy() {
        rewardedAd = null
    }

    /**
     * Must run before showAd; the outcome arrives later through the anonymous load callback.
     */
    fun loadAd() {
        val request = AdRequest.Builder().build()
        RewardedAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            request,
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    this@AdMobRewardedAd.rewardedAd = ad
                    ad.fullScreenContentCallback = this@AdMobRewardedAd
                    // If onSuccess returns anything other than a MediationRewardedCallback, the
                    // cast yields null and the safe calls drop every later event and reward.
                    mediationCallback = callback.onSuccess(this@AdMobRewardedAd) as? MediationRewardedCallback
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    AdmobErrorReporter.reportFailure(201, "Failed to load ad", callback)
                }
            }
        )
    }

    override fun showAd(context: Context) {
        // Showing requires an Activity; any other context is reported as a show failure
        val block: Unit? = rewardedAd?.takeIf { context is Activity }?.run {
            show(context as Activity) { rewardItem ->
                mediationCallback?.onUserEarnedReward(Reward(rewardItem.amount))
            }
        }
        // show returns Unit, so a started show never lands here; block is null only when no ad is
        // held or the context is not an Activity.
        block ?: run {
            AdmobErrorReporter.reportFailure(202, "Failed to show ad", callback)
        }
    }

    /**
     * Closed is sent before complete on each dismissal.
     */
    override fun onAdDismissedFullScreenContent() {
        mediationCallback?.onVideoClosed()
        mediationCallback?.onVideoComplete()
    }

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
