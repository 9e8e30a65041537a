/*
 * Adapts a Liftoff (Vungle) InterstitialAd to the mediation interstitial contract. loadAd creates
 * the ad with this object as its listener. It either loads the ad directly or loads the markup of
 * a bid fetched through LiftoffApiService, keeping that bid's price as eCPM. onAdLoaded passes
 * this object to the load callback and keeps the returned interstitial callback, through which
 * open, impression, click and close events flow. Load failures, play failures and a non-Activity
 * show context are all reported to the load callback.
 */
package com.dorvador.sdk.mediation.liftoff

import android.app.Activity
import android.content.Context
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdmobErrorReporter
import com.vungle.ads.AdConfig
import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.VungleError

internal class LiftoffInterstitialAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) : InterstitialAdListener, MediationInterstitialAd {

    private var interstitialAd: InterstitialAd? = null
    /**
     * Null unless the ad was loaded from a fetched bid.
     */
    private var adBidPrice: Double? = null
    override var mediationCallback: MediationInterstitialCallback? = null
    override val sdk: SDK = SDK.LIFTOFF
    override val ttl: Long get() = configuration.ttl
    override val adType: AdType = AdType.INTERSTITIAL
    override val eCPM: Double?
        get() = adBidPrice

    /**
     * Header bidding is used only when it is configured and bidToken is non-null; otherwise load()
     * runs with no markup.
     */
    fun loadAd(bidToken: String?) {
        interstitialAd = InterstitialAd(
            configuration.context,
            configuration.adUnitId,
            AdConfig()
        ).apply {
            adListener = this@LiftoffInterstitialAd
        }

        // With header bidding, the bid is fetched first and its markup is loaded
        if (configuration.isHeadersBinding && bidToken != null) {
            // A network failure fetching the bid is reported as code 204. A null response or
            // missing bid is reported as code 206.
            LiftoffApiService.getAd(configuration.adUnitId, bidToken).enqueue(
                error = { error ->
                    callback.onFailure(
                        AdError(
                            204,
                            error.message
                        )
                    )
                },
                success = { bidResponse ->
                    bidResponse?.let {
                        // Only the first seat bid and its first bid are considered; any further
                        // bids in the response are ignored.
                        val seatBid = it.seatbid?.firstOrNull()
                        val bid = seatBid?.bid?.firstOrNull()

                        bid?.let {
                            adBidPrice = it.price
                            interstitialAd?.load(it.adm)
                        }
                    } ?: callback.onFailure(AdError(206, "Invalid bid"))
                }
            )
        } else {
            interstitialAd?.load()
        }
    }

    /**
     * An Activity context only gates the call; play() is invoked without the context and only when
     * canPlayAd returns true.
     */
    override fun showAd(context: Context) {
        if (context is Activity) {
            if (interstitialAd?.canPlayAd() == true) {
                interstitialAd?.play()
            }
        } else {
            AdmobErrorReporter.reportFailure(
                101,
                "Activity context is required",
                callback
            )
        }
    }

    override fun destroy() {
        // Dropping the reference means canPlayAd is no longer reached, so showAd does not play.
        interstitialAd = null
    }

    override fun onAdLoaded(baseAd: BaseAd) {
        // If onSuccess returns a callback that is not a MediationInterstitialCallback, the cast
        // yields null and lifecycle events are dropped.
        mediationCallback = callback.onSuccess(this) as? MediationInterstitialCallback
    }

    override fun onAdStart(baseAd: BaseAd) {
        mediationCallback?.onAdOpened()
    }

    override fun onAdImpression(baseAd: BaseAd) {
        mediationCallback?.onAdImpression()
    }

    override fun onAdEnd(baseAd: BaseAd) {
        // Unlike the app-open adapter, this one leaves its listener attached after the ad ends.
        mediationCallback?.onAdClosed()
    }

    override fun onAdClicked(baseAd: BaseAd) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {}

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        callback.onFailure(AdError(adError.code, adError.errorMessage))
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        // Play failures go to the load callback, not to mediationCallback.
        callback.onFailure(AdError(adError.code, adError.errorMessage))
    }
}
