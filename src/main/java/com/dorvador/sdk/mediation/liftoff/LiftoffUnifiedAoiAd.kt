/*
 * Presents a Liftoff (Vungle) interstitial to the mediation layer as an app-open ad. loadAd
 * creates the interstitial and registers this object as its listener. It then either loads markup
 * from a header bid or does a plain load. The load outcome reaches the load callback through
 * onAdLoaded or a failure. onSuccess returns the show-time callback, which is stored in
 * mediationCallback and receives playback events. loadAd must run before showAd, and events are
 * dropped until onAdLoaded has set mediationCallback.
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
import com.dorvador.sdk.mediation.admob.AdmobErrorReporter
import com.vungle.ads.AdConfig
import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.VungleError

class LiftoffUnifiedAoiAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
) : MediationAppOpenAd, InterstitialAdListener {

    /**
     * Set only from a header bid's price, so eCPM stays null after a plain load.
     */
    private var adBidPrice: Double? = null
    private var interstitialAd: InterstitialAd? = null
    private var mediationCallbackValue: MediationAppOpenCallback? = null

    override val adType: AdType = AdType.UNIFIED_AOI

    override val eCPM: Double?
        get() = adBidPrice

    override val sdk: SDK = SDK.LIFTOFF

    override val ttl: Long
        get() = mediationAdConfiguration.ttl

    /**
     * Filled from the value onSuccess returns in onAdLoaded; until then every mediationCallback?.
     * call does nothing.
     */
    override var mediationCallback: MediationAppOpenCallback?
        get() = mediationCallbackValue
        set(value) {
            mediationCallbackValue = value
        }

    override fun destroy() {
        // After this, showAd finds no playable ad and reports error 107.
        interstitialAd = null
    }

    fun loadAd(bidToken: String?) {
        interstitialAd = InterstitialAd(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            AdConfig()
        )
        // The listener is attached before any load so that load results reach this object.
        interstitialAd?.setAdListener(this)

        // Header bidding runs only when the configuration flag is set and a token is given;
        // otherwise a plain load follows.
        if (mediationAdConfiguration.isHeadersBinding && bidToken != null) {
            // Header bidding: fetch the bid first, then load the ad markup of the first bid
            LiftoffApiService.getAd(mediationAdConfiguration.adUnitId, bidToken)
                .enqueue(
                    { error ->
                        callback.onFailure(AdError(204, error.message))
                    },
                    { body ->
                        body?.seatbid?.firstOrNull()?.bid?.firstOrNull()?.let { bid ->
                            adBidPrice = bid.price
                            // The price is stored before loading, so eCPM is known when onAdLoaded
                            // fires; an empty seatbid or bid list falls to failure 206.
                            interstitialAd?.load(bid.adm)
                        } ?: callback.onFailure(AdError(206, "Invalid bid"))
                    }
                )
        } else {
            interstitialAd?.load()
        }
    }

    override fun showAd(context: Context) {
        // A non-Activity context is reported on the load callback, not on mediationCallback.
        if (context is Activity) {
            // Fails with 107 when the ad is null or canPlayAd returns false.
            if (interstitialAd?.canPlayAd() == true) {
                interstitialAd?.play()
            } else {
                mediationCallback?.onFailure(AdError(107, "Ad was not ready to be shown"))
            }
        } else {
            AdmobErrorReporter.reportFailure(101, "Activity context is required", callback)
        }
    }

    override fun onAdClicked(baseAd: BaseAd) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdEnd(baseAd: BaseAd) {
        mediationCallback?.onAdClosed()
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        // Load failures go to the load callback with the SDK's code and message unchanged.
        callback.onFailure(AdError(adError.code, adError.errorMessage))
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        // Playback failures go to the show-time callback instead.
        mediationCallback?.onFailure(AdError(adError.code, adError.errorMessage))
    }

    override fun onAdImpression(baseAd: BaseAd) {
        mediationCallback?.onAdImpression()
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {}

    override fun onAdLoaded(baseAd: BaseAd) {
        // If onSuccess returns something that is not a MediationAppOpenCallback, the safe cast
        // leaves null and later events are lost.
        mediationCallback = callback.onSuccess(this) as? MediationAppOpenCallback
    }

    override fun onAdStart(baseAd: BaseAd) {
        mediationCallback?.onAdOpened()
    }
}
