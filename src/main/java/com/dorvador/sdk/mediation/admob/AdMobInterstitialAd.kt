/*
 * Loads an interstitial through the platform ads SDK and adapts it to MediationInterstitialAd.
 * loadAd sends the request with this object as the load callback. onAdLoaded stores the loaded ad,
 * reports success and attaches a full-screen callback that forwards clicks, impressions, opening
 * and closing. onAdFailedToLoad reports the SDK's code and message as an AdError. showAd only
 * works once onAdLoaded has stored the ad.
 */
package com.dorvador.sdk.mediation.admob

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
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

internal class AdMobInterstitialAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) : InterstitialAdLoadCallback(), MediationInterstitialAd {

    /**
     * Assigned only in onAdLoaded; because it is lateinit, showAd throws if it reads this before
     * that.
     */
    private lateinit var interstitialAd: InterstitialAd

    override val adType: AdType = AdType.INTERSTITIAL
    override val sdk: SDK = SDK.ADMOB
    /**
     * Both ttl and eCPM are copied from the configuration when the object is built, not read on
     * each access.
     */
    override val ttl: Long = mediationAdConfiguration.ttl
    override val eCPM: Double? = mediationAdConfiguration.eCPM
    override fun destroy() {}
    override var mediationCallback: MediationInterstitialCallback? = null

    fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            adRequest,
            this
        )
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        super.onAdFailedToLoad(adError)
        callback.onFailure(AdError(adError.code, adError.message))
    }

    override fun showAd(context: Context) {
        // Showing requires an Activity. Any other Context is reported through the load callback as
        // error code 101 with a message, and nothing is shown.
        if (context is Activity) {
            interstitialAd.show(context)
        } else {
            AdmobErrorReporter.reportFailure(
                101,
                "Activity context is required",
                callback
            )
        }
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        super.onAdLoaded(interstitialAd)
        this.interstitialAd = interstitialAd
        // The as? cast leaves mediationCallback null if onSuccess returns a callback that is not a
        // MediationInterstitialCallback, and then no display events are forwarded.
        mediationCallback = callback.onSuccess(this) as? MediationInterstitialCallback
        // Maps the SDK's full-screen events onto the mediation callback: dismissal becomes
        // onAdClosed and being shown becomes onAdOpened.
        interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                super.onAdClicked()
                mediationCallback?.onAdClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                mediationCallback?.onAdClosed()
            }

            override fun onAdImpression() {
                super.onAdImpression()
                mediationCallback?.onAdImpression()
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                mediationCallback?.onAdOpened()
            }
        }
    }
}
