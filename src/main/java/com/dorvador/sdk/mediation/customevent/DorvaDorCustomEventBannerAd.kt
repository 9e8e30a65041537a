/*
 * Connects a Google mobile ads custom-event banner request to the DorvaDor loader. loadAd builds a
 * loader with two inner listeners. When the banner loads, BannerAdListener keeps the ad's view and
 * passes this adapter to callback.onSuccess, storing the returned callback. BannerAdEventListener
 * then forwards impressions and clicks through that callback. A failure is turned into a Google
 * AdError instead.
 */
package com.dorvador.sdk.mediation.customevent

import android.view.View

import com.dorvador.sdk.mediation.AdEventsListener
import com.dorvador.sdk.mediation.AdRequestConfiguration
import com.dorvador.sdk.mediation.DorvaDorAdLoader
import com.dorvador.sdk.mediation.MediationAdListener
import com.dorvador.sdk.mediation.util.sdkDebugLog
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration

internal class DorvaDorCustomEventBannerAd(
    private val configuration: MediationBannerAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>,
    private val serverParameter: ServerParameter?
) : MediationBannerAd {

    /**
     * Set only in onBannerAdLoaded, so impressions or clicks that arrive before a successful load
     * are dropped by the safe calls.
     */
    private var bannerAdCallback: MediationBannerAdCallback? = null

    override fun getView(): View {
        // Until a banner loads, this returns a fresh empty View built from the configuration's
        // context, so the result is never null.
        return adView ?: View(configuration.context)
    }

    fun loadAd() {
        DorvaDorAdLoader.builder()
            .withAdsListener(BannerAdListener())
            .withAdsEventsListener(BannerAdEventListener())
            .build().loadAdForCustomEvent(
                AdRequestConfiguration.builder(
                    configuration.context,
                    serverParameter?.placementId.orEmpty()
                ).yieldGroupBidPriceRange(serverParameter?.yieldGroupBidPriceRange)
                    .build()
            )
    }

    private var adView: View? = null

    inner class BannerAdListener : MediationAdListener() {
        override fun onBannerAdLoaded(ad: com.dorvador.sdk.mediation.MediationBannerAd) {
            super.onBannerAdLoaded(ad)
            // Stored before onSuccess so that getView already returns the loaded view when success
            // is reported.
            this@DorvaDorCustomEventBannerAd.adView = ad.getView()
            sdkDebugLog("CustomMediationEvent", "banner ad loaded with eCPM ${ad.eCPM}")
            bannerAdCallback = callback.onSuccess(this@DorvaDorCustomEventBannerAd)
        }

        override fun onFailure(adError: com.dorvador.sdk.mediation.AdError) {
            sdkDebugLog(
                "CustomMediationEvent",
                "banner ad call failed with error ${adError.errorMessage}"
            )
            // The DorvaDor error code is passed through unchanged, a null message becomes an empty
            // string, and the domain is always empty.
            callback.onFailure(
                com.google.android.gms.ads.AdError(
                    adError.errorCode,
                    adError.errorMessage.orEmpty(),
                    ""
                )
            )
        }
    }

    inner class BannerAdEventListener : AdEventsListener() {

        override fun onAdImpression() {
            bannerAdCallback?.reportAdImpression()
        }

        override fun onAdClicked() {
            bannerAdCallback?.reportAdClicked()
        }
    }
}
