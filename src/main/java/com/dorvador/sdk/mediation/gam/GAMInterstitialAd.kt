/*
 * Loads a Google Ad Manager interstitial and adapts it to the mediation interstitial interface.
 * loadAd passes this object as the load callback. On success, the object keeps the returned ad,
 * obtains the mediation callback and attaches a full-screen callback that forwards click, dismiss,
 * impression and show events. showAd works only after a successful load, and only with an
 * Activity.
 */
package com.dorvador.sdk.mediation.gam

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
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

internal class GAMInterstitialAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) : AdManagerInterstitialAdLoadCallback(), MediationInterstitialAd {
    /**
     * Set in onAdLoaded. It stays null if the callback returned by onSuccess is not a
     * MediationInterstitialCallback, and full-screen events are then dropped.
     */
    override var mediationCallback: MediationInterstitialCallback? = null
    /**
     * Copied once at construction, whereas ttl reads the configuration on each access.
     */
    override var eCPM: Double? = mediationAdConfiguration.eCPM
    override val sdk: SDK = SDK.GAM
    override val adType: AdType = AdType.INTERSTITIAL

    override val ttl: Long
        get() = mediationAdConfiguration.ttl
    /**
     * Assigned only in onAdLoaded, so calling showAd before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interstitialAd: AdManagerInterstitialAd


    fun loadAd() {
        val adRequest = mediationAdConfiguration.getAdRequest(mediationAdConfiguration.adTargeting)
        AdManagerInterstitialAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            adRequest,
            this
        )
    }

    override fun showAd(context: Context) {
        if(context is Activity){
            interstitialAd.show(context)
        }else{
            // A non-Activity context cannot present the ad, so failure code 101 is reported
            // through the load callback instead of showing it.
            AdmobErrorReporter.reportFailure(101, "Activity context is required",callback)
        }
    }

    override fun destroy() {
        //AdManagerInterstitialAd doesn't have destroy method
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        super.onAdFailedToLoad(adError)
        callback.onFailure(AdError(adError.code, adError.message))
    }

    override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
        super.onAdLoaded(interstitialAd)
        this.interstitialAd = interstitialAd
        // The mediation callback is captured before the full-screen callback is attached, and the
        // overrides read it when each event arrives.
        mediationCallback = callback.onSuccess(this) as? MediationInterstitialCallback
        interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {

            override fun onAdClicked() {
                super.onAdClicked()
                mediationCallback?.onAdClicked()
            }

            // Dismissal of the full-screen ad maps to the mediation onAdClosed event.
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
