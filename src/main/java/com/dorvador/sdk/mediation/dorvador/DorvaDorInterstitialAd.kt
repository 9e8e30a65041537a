package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import android.content.Intent
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationInterstitialAd
import com.dorvador.sdk.mediation.MediationInterstitialCallback
import com.dorvador.sdk.mediation.SDK

/**
 * Interstitial adapter: loads the ad, builds its view, and shares both through the companion so
 * the activity can reach them.
 */
internal class DorvaDorInterstitialAd (
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
): MediationInterstitialAd, DorvaDorInterstitialViewListener {

    private var adBidPrice: Double? = null
    override var mediationCallback: MediationInterstitialCallback? = null

    private val adLoader: AdLoader by lazy { DorvaDorAdLoader() }

    private var clickTrackers: List<String>? = null
    private var impressionTrackers: List<String>? = null

    private var ad: Ad? = null

    override fun destroy() {
        ad = null
        interstitialAdView = null
    }

    override val adType: AdType
        get() = AdType.INTERSTITIAL

    override val eCPM: Double?
        get() = adBidPrice

    override val sdk: SDK
        get() = SDK.DORVADOR

    override val ttl: Long
        get() = configuration.ttl

    override fun showAd(context: Context) {
        // Started from the configuration context, not the context passed in; NEW_TASK is needed
        // because that context may not be an activity.
        val intent = Intent(configuration.context, DorvaDorInterstitialActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        configuration.context.startActivity(intent)
    }

    fun loadAd() {
        adLoader.loadAd(
            configuration,
            configuration.context,
            AdType.INTERSTITIAL,
            object : AdListener {
                override fun onAdLoaded(ad: Ad) {
                    this@DorvaDorInterstitialAd.ad = ad

                    // The view is shared through the companion so the activity can pick it up
                    interstitialAdView = DorvadorInterstitialAdView(configuration.context)
                    interstitialAdView?.setListener(this@DorvaDorInterstitialAd)

                    clickTrackers = ad.tracking?.click
                    impressionTrackers = ad.tracking?.impression

                    adBidPrice = ad.ecpm

                    // Without html the view gets no InterstitialAd content.
                    ad.html?.let { html ->
                        interstitialAdView?.setInterstitialAd(
                            InterstitialAd(
                                html
                            )
                        )
                    }
                    // Accessing instance before any successful load throws, since it is lateinit.
                    instance = this@DorvaDorInterstitialAd
                    // If onSuccess returns a callback that is not a MediationInterstitialCallback,
                    // the cast gives null and events reach only the trackers.
                    mediationCallback = callback.onSuccess(this@DorvaDorInterstitialAd) as? MediationInterstitialCallback
                }

                override fun onAdLoadFailure(adError: AdError) = callback.onFailure(adError)
            }
        )
    }

    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        clickTrackers?.forEach { adLoader.recordTrackers(it) }
    }

    override fun onAdImpression() {
        mediationCallback?.onAdImpression()
        impressionTrackers?.forEach { adLoader.recordTrackers(it) }
    }

    companion object {
        /**
         * Shared across all instances; only one interstitial view is held at a time.
         */
        var interstitialAdView: DorvadorInterstitialAdView? = null
        lateinit var instance: DorvaDorInterstitialAd
    }
}
