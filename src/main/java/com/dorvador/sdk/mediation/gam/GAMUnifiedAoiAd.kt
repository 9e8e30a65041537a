/*
 * Loads a Google Ad Manager interstitial and offers it to the mediation layer as an app-open ad of
 * the unified type. loadAd passes this object as the load callback, so the Google SDK answers
 * through onAdLoaded or onAdFailedToLoad. On success the ad is stored, this wrapper is handed to
 * the load callback, and the callback it returns receives the forwarded full-screen events. showAd
 * uses the stored ad, so it must only run after onAdLoaded.
 */
package com.dorvador.sdk.mediation.gam

import android.app.Activity
import android.content.Context
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationAppOpenAd
import com.dorvador.sdk.mediation.MediationAppOpenCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdmobErrorReporter
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

class GAMUnifiedAoiAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
) : AdManagerInterstitialAdLoadCallback(), MediationAppOpenAd {

    override var mediationCallback: MediationAppOpenCallback? = null
    override val sdk: SDK = SDK.GAM
    override val ttl: Long = mediationAdConfiguration.ttl
    override val eCPM: Double? = mediationAdConfiguration.eCPM
    override fun destroy() {
    }

    override val adType: AdType = AdType.UNIFIED_AOI

    /**
     * Set only in onAdLoaded; calling showAd before a successful load throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interstitialAd: AdManagerInterstitialAd

    fun loadAd() {
        AdManagerInterstitialAd.load(
            mediationAdConfiguration.context,
            mediationAdConfiguration.adUnitId,
            mediationAdConfiguration.run {
                // Inside run the configuration is the receiver, so getAdRequest is resolved
                // against it and given the configured targeting.
                getAdRequest(mediationAdConfiguration.adTargeting)
            },
            this
        )
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        // Load failures go to the load callback, because no mediationCallback exists yet; Google's
        // code and message are copied into the mediation AdError.
        callback.onFailure(
            AdError(
                loadAdError.code,
                loadAdError.message
            )
        )
    }

    override fun showAd(context: Context) {
        if (context is Activity) {
            interstitialAd.show(context)
        } else {
            // A non-Activity context is reported with code 101 through the reporter, which is
            // given the load callback rather than mediationCallback.
            AdmobErrorReporter.reportFailure(
                101,
                "Activity context is required",
                callback
            )
        }
    }

    override fun onAdLoaded(loadedAd: AdManagerInterstitialAd) {
        super.onAdLoaded(loadedAd)
        interstitialAd = loadedAd
        // The safe cast yields null when onSuccess returns any other callback type, and every
        // forwarded event below is then dropped.
        mediationCallback = callback.onSuccess(this) as? MediationAppOpenCallback
        // The mapping is one to one: a click becomes a click, dismissal becomes closed, an
        // impression stays an impression, showed becomes opened, and a show failure becomes a
        // failure.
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

            override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                mediationCallback?.onFailure(AdError(adError.code, adError.message))
            }
        }
    }
}
