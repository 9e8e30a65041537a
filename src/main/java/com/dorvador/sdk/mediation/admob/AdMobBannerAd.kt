/*
 * Wraps an Ad Manager banner view as a MediationBannerAd. loadAd creates the view, registers this
 * object as its listener and starts the request. From then on the view's listener callbacks drive
 * everything: onAdLoaded and onAdFailedToLoad report to the load callback, and clicks and
 * impressions go to the MediationCallback that onSuccess returned. Because the view lives in
 * adView, getView returns null and destroy does nothing until loadAd has run.
 */
package com.dorvador.sdk.mediation.admob

import android.view.View
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getBannerAdSizes
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

internal class AdMobBannerAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>,
) : AdListener(),
    MediationBannerAd {

    override val ttl: Long
        get() = configuration.ttl

    override val adType: AdType
        get() = AdType.BANNER

    override val sdk: SDK
        get() = SDK.ADMOB

    /**
     * Read once when the object is built, whereas ttl reads configuration again on each access.
     */
    override val eCPM: Double? = configuration.eCPM

    override fun getView(): View? = adView

    /**
     * Stays null until onAdLoaded, so clicks or impressions that arrive before then are not
     * forwarded.
     */
    override var mediationCallback: MediationCallback? = null

    override fun destroy() {
        adView?.destroy()
    }

    private var adView: AdManagerAdView? = null

    fun loadAd() {
        val adLoader = AdLoader.Builder(configuration.context, configuration.adUnitId)
        val adSizes = getBannerAdSizes(
            configuration.adaptiveAdWidth,
            configuration.adaptiveAdHeight,
            configuration
        )
        adView = AdManagerAdView(configuration.context).apply {
            adUnitId = configuration.adUnitId
            // The array from getBannerAdSizes, built for the configured adaptive width and height,
            // is spread because setAdSizes takes varargs.
            setAdSizes(*adSizes)
            adListener = this@AdMobBannerAd
        }
        adLoader.withAdListener(this)
        adView?.loadAd(AdManagerAdRequest.Builder().build())
    }

    override fun onAdClicked() {
        super.onAdClicked()
        mediationCallback?.onAdClicked()
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        super.onAdFailedToLoad(adError)
        callback.onFailure(AdError(adError.code, adError.message))
    }

    override fun onAdImpression() {
        super.onAdImpression()
        mediationCallback?.onAdImpression()
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        // Every call hands this ad to the load callback and keeps the callback it returns for
        // later click and impression events.
        mediationCallback = callback.onSuccess(this)
    }
}
