/*
 * Adapts a Liftoff (Vungle) full-screen InterstitialAd to the mediation app-open contract. loadAd
 * creates the Vungle ad with this object as its listener. It then either loads the ad directly or
 * first fetches a bid through LiftoffApiService and loads that bid's markup. The Vungle listener
 * callbacks drive everything after that: onAdLoaded hands this object to the load callback and
 * keeps the callback it returns. All later show and lifecycle events go through that stored
 * callback, so showAd only reports or plays after a successful load.
 */
package com.dorvador.sdk.mediation.liftoff

import android.app.Activity
import android.content.Context
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationAppOpenAd
import com.dorvador.sdk.mediation.MediationAppOpenCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.vungle.ads.AdConfig
import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.VungleError

internal class LiftoffAppOpenAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
) : InterstitialAdListener, MediationAppOpenAd {

    private var appOpenAd: InterstitialAd? = null
    /**
     * Set only from a fetched bid's price, so eCPM stays null for loads that do not use header
     * bidding.
     */
    private var adBidPrice: Double? = null
    override var mediationCallback: MediationAppOpenCallback? = null
    override val sdk: SDK = SDK.LIFTOFF
    override val ttl: Long get() = configuration.ttl
    override val adType: AdType = AdType.APP_OPEN
    override val eCPM: Double?
        get() = adBidPrice

    /**
     * Each call builds a new ad object bound to this listener. A null bidToken falls back to a
     * plain load even when header bidding is configured.
     */
    fun loadAd(bidToken: String?) {
        appOpenAd = InterstitialAd(
            configuration.context,
            configuration.adUnitId,
            AdConfig()
        ).apply {
            adListener = this@LiftoffAppOpenAd
        }

        // With header bidding, the bid is fetched first and its markup is loaded
        if (configuration.isHeadersBinding && bidToken != null) {
            // A network error reaches the load callback as code 204. If the response has an empty
            // seatbid list, firstOrNull gives null, the let chain yields null, and the elvis
            // reports code 206.
            LiftoffApiService.getAd(configuration.adUnitId, bidToken).enqueue(
                error = { error -> callback.onFailure(AdError(204, error.message)) },
                success = { bidResponse ->
                    bidResponse?.let {
                        val seatBid = it.seatbid?.firstOrNull()
                        val bid = seatBid?.bid?.firstOrNull()

                        bid?.let { bid ->
                            adBidPrice = bid.price
                            appOpenAd?.load(bid.adm)
                        }
                    } ?: callback.onFailure(AdError(206, "Invalid bid"))
                }
            )
        } else {
            appOpenAd?.load()
        }
    }

    override fun showAd(context: Context) {
        if (context is Activity) {
            // Failures here go to mediationCallback, which is null until onAdLoaded, so a show
            // before a load reports nothing.
            if (appOpenAd?.canPlayAd() == true) {
                appOpenAd?.play(context)
            } else {
                mediationCallback?.onFailure(AdError(107, "Ad was not ready to be shown"))
            }
        } else {
            mediationCallback?.onFailure(AdError(101, "Activity context is required"))
        }
    }

    override fun destroy() {}
    override fun onAdLoaded(baseAd: BaseAd) {
        // If onSuccess returns a callback of another type, the safe cast yields null and no show
        // or lifecycle event is forwarded.
        mediationCallback = callback.onSuccess(this) as? MediationAppOpenCallback
    }

    override fun onAdStart(baseAd: BaseAd) {
        mediationCallback?.onAdOpened()
    }

    override fun onAdImpression(baseAd: BaseAd) {
        mediationCallback?.onAdImpression()
    }

    override fun onAdEnd(baseAd: BaseAd) {
        // Detaching the listener once the ad ends stops further Vungle events from reaching this
        // object.
        appOpenAd?.adListener = null
        mediationCallback?.onAdClosed()
    }

    override fun onAdClicked(baseAd: BaseAd) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        // Load failures go to the load callback, while play failures below go to the show
        // callback.
        callback.onFailure(AdError(adError.code, adError.errorMessage))
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        mediationCallback?.onFailure(AdError(adError.code, adError.errorMessage))
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {}
}
