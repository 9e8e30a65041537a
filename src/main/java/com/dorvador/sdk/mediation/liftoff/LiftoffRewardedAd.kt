/*
 * Adapts a Liftoff (Vungle) RewardedAd to MediationRewardedAd. loadAd creates the RewardedAd with
 * this object as listener. It then loads the ad directly, or with the markup of a bid fetched
 * through LiftoffApiService, keeping the bid price as eCPM. After the SDK reports a load, the
 * callback returned by onSuccess receives video, impression and click events, and showAd needs an
 * Activity context.
 */
package com.dorvador.sdk.mediation.liftoff

import android.app.Activity
import android.content.Context
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationRewardedCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdmobErrorReporter
import com.vungle.ads.AdConfig
import com.vungle.ads.BaseAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleError

class LiftoffRewardedAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) : MediationRewardedAd, RewardedAdListener {

    private var rewardedAd: RewardedAd? = null

    private var adBidPrice: Double? = null

    override val ttl: Long
        get() = configuration.ttl

    override val sdk: SDK
        get() = SDK.LIFTOFF

    override val adType: AdType
        get() = AdType.REWARDED

    override val eCPM: Double?
        get() = adBidPrice


    fun loadAd(bidToken: String?) {
        rewardedAd = RewardedAd(configuration.context, configuration.adUnitId, AdConfig()).apply {
            adListener = this@LiftoffRewardedAd
        }
        // Header binding and a non-null token are both needed for the bid path; otherwise the ad
        // loads without a bid and eCPM stays null.
        if (configuration.isHeadersBinding  && bidToken!=null ) {
            LiftoffApiService.getAd(configuration.adUnitId,bidToken).enqueue(
                error = {
                    callback.onFailure(AdError(204,it.message))
                },
                success = { response ->
                    // Only the first bid of the first seat is used
                    response?.seatbid?.firstOrNull()?.bid?.firstOrNull()?.let { bid ->
                        adBidPrice = bid.price
                        // The chain yields null and 206 "Invalid bid" is reported if the response
                        // has no seat or bid, or if destroy cleared rewardedAd before the reply.
                        rewardedAd?.load(bid.adm)
                    } ?: callback.onFailure(AdError(206, "Invalid bid"))
                }
            )
        }else{
            rewardedAd?.load()
        }
    }


    override var mediationCallback: MediationRewardedCallback? = null



    override fun showAd(context: Context) {
        if (context is Activity) {
            // Playing is skipped without any report when no ad is loaded or the SDK says it cannot
            // play.
            if (rewardedAd?.canPlayAd() == true) {
                rewardedAd?.play()
            }
        } else {
            // A non-Activity context is reported as code 101 through the load callback.
            AdmobErrorReporter.reportFailure(
                101, "Activity context is required", callback
            )
        }
    }

    /**
     * Dropping the reference makes later showAd calls do nothing.
     */
    override fun destroy() {
        rewardedAd = null
    }

    override fun onAdStart(baseAd: BaseAd) {
        mediationCallback?.onVideoStart()
    }

    override fun onAdImpression(baseAd: BaseAd) {
        mediationCallback?.onAdImpression()
    }

    override fun onAdEnd(baseAd: BaseAd) {
        mediationCallback?.onVideoComplete()
    }

    override fun onAdClicked(baseAd: BaseAd) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {

    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        callback.onFailure(AdError(adError.code, adError.errorMessage))
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
       callback.onFailure(AdError(adError.code, adError.errorMessage))

    }

    override fun onAdRewarded(baseAd: BaseAd) {
        mediationCallback?.onVideoComplete()
    }

    override fun onAdLoaded(baseAd: BaseAd) {
        // The cast yields null if onSuccess returns another kind of MediationCallback, and then
        // every later event is dropped.
        mediationCallback = callback.onSuccess(this) as? MediationRewardedCallback
    }

}
