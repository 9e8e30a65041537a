/*
 * Loads and shows one GAM rewarded ad and turns its full-screen lifecycle into
 * MediationRewardedCallback events. loadAd must run first. On success it keeps the RewardedAd,
 * registers this object as its full-screen callback and takes the receiver returned by onSuccess.
 * On failure it reports code 201 through AdmobErrorReporter. showAd then presents the stored ad
 * from an Activity, and the FullScreenContentCallback overrides forward start, impression, click,
 * close, completion and reward. Show failures, whether from GAM, a missing ad or a non-Activity
 * context, are reported with code 202 to the same load callback.
 */
package com.dorvador.sdk.mediation.gam

import android.app.Activity
import android.content.Context
import com.dorvador.sdk.mediation.AdLogger
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationRewardedCallback
import com.dorvador.sdk.mediation.Reward
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdmobErrorReporter
import com.dorvador.sdk.mediation.util.log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class GAMRewardedAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>,
) : FullScreenContentCallback(), MediationRewardedAd {
    private var rewardedAd: RewardedAd? = null
    /**
     * Stays null if onSuccess returns something that is not a MediationRewardedCallback; then
     * every later event is dropped.
     */
    override var mediationCallback: MediationRewardedCallback? = null
    override var eCPM: Double? = mediationAdConfiguration.eCPM

    override fun destroy() {
        // Only drops the reference, so a later showAd reports a show failure.
        rewardedAd = null
    }

    override val adType: AdType get() = AdType.REWARDED

    override val sdk: SDK get() = SDK.GAM

    override val ttl: Long
        get() = mediationAdConfiguration.ttl

    fun loadAd() {
        val adRequest: AdManagerAdRequest = mediationAdConfiguration.getAdRequest(
            mediationAdConfiguration.adTargeting
        )

        RewardedAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    rewardedAd = null
                    AdmobErrorReporter.reportFailure(
                        201,
                        "Failed to load ad",
                        callback
                    )
                }

                override fun onAdLoaded(loadedRewardedAd: RewardedAd) {
                    rewardedAd = loadedRewardedAd
                    rewardedAd?.fullScreenContentCallback = this@GAMRewardedAd
                    // The safe cast gives null instead of throwing when the returned callback is
                    // not of the rewarded kind.
                    mediationCallback = callback.onSuccess(this@GAMRewardedAd) as? MediationRewardedCallback
                }
            }
        )
    }

    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        super.onAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        mediationCallback?.onVideoClosed()
        // Close is sent before complete on every dismissal, whether or not a reward was earned.
        mediationCallback?.onVideoComplete()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        AdmobErrorReporter.reportFailure(
            202,
            "Failed to show ad",
            callback
        )
        super.onAdFailedToShowFullScreenContent(adError)
    }

    override fun onAdImpression() {
        // The paid-event listener is attached at impression time, so only paid events delivered
        // after this point reach the logger. Each one logs valueMicros, currency and precision as
        // strings, together with the request, placement and ad unit of this configuration.
        rewardedAd?.setOnPaidEventListener { adValue: AdValue ->
            AdLogger.logEvent(
                reqId = mediationAdConfiguration.reqId,
                eventType = EventType.AD_ECPM,
                adType = adType,
                placementId = mediationAdConfiguration.placement.id,
                adUnitId = mediationAdConfiguration.adUnitId,
                sdkName = sdk,
                extraParams = mapOf(
                    "valueMicros" to adValue.valueMicros.toString(),
                    "currencyCode" to adValue.currencyCode,
                    "precision" to adValue.precisionType.toString()
                ).also {
                    // The same map is also passed to log with the label "ad impression ecpm".
                    it.toString().log("ad impression ecpm")
                },
                configuration = mediationAdConfiguration
            )
        }
        mediationCallback?.onAdImpression()
        super.onAdImpression()
    }

    override fun onAdShowedFullScreenContent() {
        mediationCallback?.onVideoStart()

    }

    override fun showAd(context: Context) {
        // A non-Activity context is handled like a missing ad, so the Activity cast below is
        // reached only when the check passed.
        val ad: RewardedAd? = if (context is Activity) rewardedAd else null

        ad?.let { loadedAd ->
            loadedAd.fullScreenContentCallback = this
            // Only the reward amount is forwarded; the item's type is not.
            loadedAd.show(context as Activity) { rewardItem ->
                mediationCallback?.onUserEarnedReward(Reward(rewardItem.amount))
            }
        } ?: run {
            AdmobErrorReporter.reportFailure(
                202,
                "Failed to show ad",
                callback
            )
        }
    }
}
