/*
 * Adapts a MAX full-screen interstitial to MediationInterstitialAd. loadAd creates a
 * MaxInterstitialAd with this object as its listener and starts loading. onAdLoaded passes this
 * object to the load callback and keeps the returned callback only if it is a
 * MediationInterstitialCallback; onAdLoadFailed forwards MAX's error. After a load, showAd
 * displays the ad in an Activity. MAX click, display and hide events become click, impression and
 * close calls. destroy releases and clears the MAX object, so a later showAd takes the not-ready
 * branch.
 */
package com.dorvador.sdk.mediation.applovin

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
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd

class AppLovinInterstitialAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val mediationAdLoadCallback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) : MediationInterstitialAd,
    MaxAdListener {


    override val sdk: SDK
        get() = SDK.APPLOVIN

    override val adType: AdType
        get() = AdType.INTERSTITIAL

    /**
     * This is null until onAdLoaded runs. It stays null if the load callback returns some other
     * callback type, and then every ad event is dropped.
     */
    override var mediationCallback: MediationInterstitialCallback? = null

    override val ttl: Long
        get() = mediationAdConfiguration.ttl

    private var interstitialAd: MaxInterstitialAd? = null

    /**
     * Destroy releases the MAX ad object.
     */
    override fun destroy() {
        interstitialAd?.destroy()
        // Clearing the reference sends any showAd after destroy into the failure branch.
        interstitialAd = null
        return
    }


    fun loadAd() {
        interstitialAd = MaxInterstitialAd(
            mediationAdConfiguration.adUnitId, mediationAdConfiguration.context
        ).apply {
            setListener(this@AppLovinInterstitialAd)
        }
        interstitialAd?.loadAd()
    }

    override fun onAdClicked(ad: MaxAd) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdDisplayed(ad: MaxAd) {
        mediationCallback?.onAdImpression()
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {

    }

    override fun onAdHidden(ad: MaxAd) {
        mediationCallback?.onAdClosed()
    }

    override fun onAdLoaded(ad: MaxAd) {
        // With as?, a returned callback of another type becomes null instead of throwing.
        mediationCallback = mediationAdLoadCallback.onSuccess(this) as? MediationInterstitialCallback
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        mediationAdLoadCallback.onFailure(AdError(error.code, error.message))
    }

    override fun showAd(context: Context) {
        // Both a missing object (before loadAd or after destroy) and one MAX does not report as
        // ready take the else branch.
        if (null != interstitialAd && interstitialAd?.isReady == true) {
            // The context must be an Activity; a plain Context makes this cast throw
            // ClassCastException.
            interstitialAd?.showAd(context as Activity)
        } else {
            // The not-ready failure goes to AdmobErrorReporter with code 107, together with the
            // load callback.
            AdmobErrorReporter.reportFailure(
                107,
                "Ad was not ready to be shown",
                mediationAdLoadCallback
            )
        }
    }
}
