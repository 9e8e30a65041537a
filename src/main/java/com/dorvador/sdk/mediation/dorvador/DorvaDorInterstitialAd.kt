/*
 * Loads an interstitial through DorvaDorAdLoader and shows it in DorvaDorInterstitialActivity. A
 * successful load keeps the ad and builds a DorvadorInterstitialAdView wired to this object. It
 * also stores the trackers and price, gives the view the HTML, and keeps the callback from
 * onSuccess. showAd publishes the view and this object before starting the activity. Clicks and
 * impressions from the view reach the callback and each stored tracker URL.
 */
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
 * Interstitial adapter: loads the ad, builds its view, and on show shares both through the
 * companion so the activity can reach them.
 */
internal class DorvaDorInterstitialAd (
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationCallback>
): MediationInterstitialAd, DorvaDorInterstitialViewListener {

    private var adBidPrice: Double? = null
    /**
     * Stays null when onSuccess returns anything other than a MediationInterstitialCallback,
     * because of the safe cast on load; events then only fire trackers.
     */
    override var mediationCallback: MediationInterstitialCallback? = null

    private val adLoader: AdLoader by lazy { DorvaDorAdLoader() }

    private var clickTrackers: List<String>? = null
    private var impressionTrackers: List<String>? = null

    private var ad: Ad? = null
    private var adView: DorvadorInterstitialAdView? = null

    /**
     * Clears only this object's fields; the companion still holds the last shown view and
     * instance.
     */
    override fun destroy() {
        ad = null
        adView = null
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
        // Both companion fields must be set before startActivity, because the activity reads them
        // in onCreate.
        interstitialAdView = adView
        instance = this
        mediationCallback?.onAdOpened()
        // Started from configuration.context rather than the context argument; NEW_TASK lets a
        // non-Activity context launch it.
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

                    // The listener is attached before the content is set, so the view can report
                    // back as soon as it has content.
                    adView = DorvadorInterstitialAdView(configuration.context)
                    adView?.setListener(this@DorvaDorInterstitialAd)

                    clickTrackers = ad.tracking?.click
                    impressionTrackers = ad.tracking?.impression

                    adBidPrice = ad.ecpm

                    // When the ad has no html, the view gets no content, yet success is still
                    // reported below.
                    ad.html?.let { html ->
                        adView?.setInterstitialAd(
                            InterstitialAd(
                                html
                            )
                        )
                    }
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
         * The ad being shown and its view, set by showAd for the activity.
         */
        var interstitialAdView: DorvadorInterstitialAdView? = null
        /**
         * Reading this before the first showAd throws UninitializedPropertyAccessException, which
         * the activity catches in onDestroy.
         */
        lateinit var instance: DorvaDorInterstitialAd
    }
}
