/*
 * Adapts one loaded banner to the mediation interfaces. loadAd asks a DorvaDorAdLoader for a
 * BANNER ad. On success it builds a DorvaDorBannerAdView, stores the ad's trackers and price,
 * gives the view the HTML and size, and reports itself to the load callback. The view then calls
 * back into onAdClicked and onAdImpression. These forward to the mediation callback that onSuccess
 * returned, then fire each stored tracker URL through the same loader.
 */
package com.dorvador.sdk.mediation.dorvador

import android.view.View
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK

internal class DorvaDorBannerAd (
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
) : MediationBannerAd, DorvaDorBannerViewListener{

    /**
     * Set from the ad's ecpm on a successful load; eCPM returns null before that, or when the ad
     * carries no price.
     */
    private var adBidPrice: Double? = null
    override var mediationCallback: MediationCallback? = null

    private var bannerView: DorvaDorBannerAdView? = null

    private val adLoader: AdLoader by lazy { DorvaDorAdLoader() }

    /**
     * Both lists stay null until a load succeeds, and also when the ad has no tracking block; a
     * null list fires no trackers.
     */
    private var clickTrackers: List<String>? = null
    private var impressionTrackers: List<String>? = null

    override fun destroy() {
        bannerView = null
    }

    override val adType: AdType
        get() = AdType.BANNER

    override val eCPM: Double?
        get() = adBidPrice

    override val sdk: SDK
        get() = SDK.DORVADOR

    override val ttl: Long
        get() = configuration.ttl

    override fun getView(): View? = bannerView

    fun loadAd() {
        adLoader.loadAd(
            configuration,
            configuration.context,
            AdType.BANNER,
            object : AdListener {
                override fun onAdLoaded(ad: Ad) {
                    // The view is created and given its listener before bannerAd is assigned
                    // below, because assigning bannerAd is what builds the WebView.
                    bannerView = DorvaDorBannerAdView(configuration.context)
                    bannerView?.setListener(this@DorvaDorBannerAd)

                    clickTrackers = ad.tracking?.click
                    impressionTrackers = ad.tracking?.impression

                    adBidPrice = ad.ecpm

                    ad.html?.let { html ->
                        // Falls back to a 320x50 banner when the ad has no size
                        bannerView?.bannerAd = BannerAd(
                            html,
                            ad.size?.width ?: 320,
                            ad.size?.height ?: 50
                        )
                    }
                    // mediationCallback is null until this assignment, so an event arriving
                    // earlier would only fire trackers. Success is reported even when the ad had
                    // no html and the view got no bannerAd.
                    mediationCallback = callback.onSuccess(this@DorvaDorBannerAd)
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
}
