/*
 * Loads a Google Ad Manager banner into a view and relays its lifecycle to the mediation layer.
 * The object is its own AdListener: loadAd creates and configures the AdManagerAdView, and
 * onAdLoaded hands the object to the load callback. The MediationCallback that callback returns
 * then receives clicks and impressions. Load failures go to the load callback's onFailure instead.
 */
package com.dorvador.sdk.mediation.gam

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
import com.google.android.gms.ads.admanager.AdManagerAdView

internal class GAMBannerAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
) : AdListener(),
    MediationBannerAd {
    /**
     * Stays null until onAdLoaded, so any clicks or impressions reported before then are dropped.
     */
    override var mediationCallback: MediationCallback? = null

    override val eCPM: Double?
        get() = configuration.eCPM
    override val sdk: SDK = SDK.GAM
    override val adType: AdType = AdType.BANNER

    override val ttl: Long
        get() = configuration.ttl
    /**
     * Null until loadAd runs, so before that getView returns null and destroy does nothing.
     */
    private var adView: AdManagerAdView? = null
    override fun getView(): View? {
        return adView
    }

    override fun destroy() {
        adView?.destroy()
    }

    fun loadAd() {
        val builder = AdLoader.Builder(configuration.context, configuration.adUnitId)
        // Sizes are derived from the adaptive width and height together with the rest of the
        // configuration.
        val adSizes = getBannerAdSizes(
            configuration.adaptiveAdWidth, configuration.adaptiveAdHeight, configuration
        )
        adView = AdManagerAdView(configuration.context)
        adView?.adUnitId = configuration.adUnitId
        adView?.setAdSizes(*adSizes)
        // The listener is set before loadAd is called so that the load result reaches this object.
        adView?.adListener = this
        builder.withAdListener(this)

        adView?.loadAd(configuration.getAdRequest(configuration.adTargeting))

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
        mediationCallback = callback.onSuccess(this)
    }


}
