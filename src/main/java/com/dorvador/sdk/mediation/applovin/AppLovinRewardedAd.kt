/*
 * Wraps an AppLovin MAX rewarded ad as a MediationRewardedAd and listens to its MAX events. loadAd
 * fetches the MaxRewardedAd instance for the ad unit, registers this object as its listener and
 * starts loading. onAdLoaded hands this object to the load callback and keeps the returned
 * callback if it is a MediationRewardedCallback. Display, click, close and reward events go to
 * that callback, and showAd shows the ad only when MAX reports it ready.
 */
package com.dorvador.sdk.mediation.applovin

import android.app.Activity
import android.content.Context
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationRewardedCallback
import com.dorvador.sdk.mediation.Reward
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdmobErrorReporter
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd

class AppLovinRewardedAd(private val mediationAdConfiguration: MediationAdConfiguration, private val mediationAdLoadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>) :
    MediationRewardedAd, MaxRewardedAdListener {
    private var rewardedAd: MaxRewardedAd? = null

    fun loadAd() {
        // getInstance is given the context cast to Activity, so a non-Activity context throws
        // ClassCastException here.
        rewardedAd = MaxRewardedAd.getInstance(mediationAdConfiguration.adUnitId, mediationAdConfiguration.context as Activity)
        rewardedAd?.setListener(this)
        rewardedAd?.loadAd()
    }


    override fun onAdClicked(ad: MaxAd) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {

    }

    override fun onAdDisplayed(ad: MaxAd) {
        mediationCallback?.onAdImpression()
    }

    override fun onAdHidden(ad: MaxAd) {
        mediationCallback?.onVideoClosed()
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        mediationAdLoadCallback.onFailure(AdError(error.code, error.message))
    }

    override fun onAdLoaded(ad: MaxAd) {
        // The safe cast leaves mediationCallback null when onSuccess returns a different
        // MediationCallback type, and every forwarded event is then dropped.
        mediationCallback = mediationAdLoadCallback.onSuccess(this) as? MediationRewardedCallback
    }

    override val sdk: SDK
        get() = SDK.APPLOVIN

    override fun destroy() {

    }

    override val adType: AdType
        get() = AdType.REWARDED
    override var mediationCallback: MediationRewardedCallback? = null

    override val ttl: Long
        get() = mediationAdConfiguration.ttl

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        // Only the reward amount is passed on; no other MaxReward field is forwarded.
        mediationCallback?.onUserEarnedReward(Reward(reward.amount))
    }

    override fun showAd(context: Context) {
        if (rewardedAd?.isReady == true) {
            rewardedAd?.showAd()
        } else {
            // When the ad is not ready, or loadAd was never called, the failure goes to the load
            // callback through the AdMob reporter rather than to mediationCallback.
            AdmobErrorReporter.reportFailure(207, "Ad was not ready to be shown", mediationAdLoadCallback)
        }
    }

}
