/*
 * Adapts an Audience Network InterstitialAd to MediationInterstitialAd. loadAd creates the SDK ad
 * and starts loading it with this object as the listener. onAdLoaded hands this object to the load
 * callback and keeps the returned callback only when it is a MediationInterstitialCallback, which
 * then receives click, open, close and impression events. showAd needs loadAd to have run first,
 * because it reads the lateinit ad directly.
 */
package com.dorvador.sdk.mediation.meta

import android.content.Context

import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdmobErrorReporter
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

class MetaInterstitialAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val mediationAdLoadCallback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
) : InterstitialAdListener, MediationInterstitialAd {

    /**
     * Assigned only in loadAd. destroy checks isInitialized, so calling it before loading does
     * nothing.
     */
    private lateinit var interstitialAd: InterstitialAd
    override var mediationCallback: MediationInterstitialCallback? = null

    fun loadAd() {
        interstitialAd = InterstitialAd(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId
        )
        interstitialAd.loadAd(
            interstitialAd.buildLoadAdConfig()
                .withAdListener(this)
                .build()
        )
    }

    override fun destroy() {
        if (::interstitialAd.isInitialized) interstitialAd.destroy()
    }

    override val adType: AdType
        get() = AdType.INTERSTITIAL


    override val sdk: SDK
        get() = SDK.META

    override val ttl: Long
        get() = mediationAdConfiguration.ttl

    override fun onAdClicked(ad: Ad) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdLoaded(ad: Ad) {
        // Because of the as? cast, any other callback type leaves mediationCallback null, and
        // every later event is silently dropped.
        mediationCallback = mediationAdLoadCallback.onSuccess(this) as? MediationInterstitialCallback
    }

    override fun onError(ad: Ad, error: AdError?) {
        // The fully qualified name is needed because the imported AdError is the SDK's. A null SDK
        // error becomes code 5, unlike the banner's 101.
        mediationAdLoadCallback.onFailure(
            com.dorvador.sdk.mediation.AdError(
                error?.errorCode ?: 5,
                error?.errorMessage
            )
        )
    }

    override fun onInterstitialDismissed(ad: Ad) {
        mediationCallback?.onAdClosed()
    }

    override fun onInterstitialDisplayed(ad: Ad) {
        mediationCallback?.onAdOpened()
    }

    override fun onLoggingImpression(ad: Ad) {
        mediationCallback?.onAdImpression()
    }

    override fun showAd(context: Context) {
        // When show returns false, failure code 2 goes through AdmobErrorReporter with the load
        // callback, not through mediationCallback.
        if (!interstitialAd.show()) {
            AdmobErrorReporter.reportFailure(2, "Failed to show interstitial ad", mediationAdLoadCallback)
        }
    }
}
