/*
 * Wraps one AdMob app open ad. It serves as both the load callback of the SDK and the
 * MediationAppOpenAd returned to the caller. onAdLoaded stores the ad, installs full-screen
 * callbacks and reports success once, and showAd presents the stored ad from an Activity. After
 * the first successful load, later load results reach neither onSuccess nor onFailure. Dismissal
 * triggers a fresh load for the next show.
 */
package com.dorvador.sdk.mediation.admob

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
import com.dorvador.sdk.mediation.gam.getAdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

class AdMobAppOpenAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
) : AppOpenAd.AppOpenAdLoadCallback(), MediationAppOpenAd {
    override val adType: AdType = AdType.APP_OPEN
    override val sdk: SDK = SDK.ADMOB
    override val ttl = configuration.ttl
    override var eCPM: Double? = configuration.eCPM

    private var appOpenAd: AppOpenAd? = null
    /**
     * Set on the first successful load and never cleared; it guards both onSuccess and onFailure,
     * so reloads after dismissal stay silent to the load callback.
     */
    private var loadReported = false
    /**
     * Assigned from the value that callback.onSuccess returns; it stays null when that value is
     * not a MediationAppOpenCallback, and show events are then dropped.
     */
    override var mediationCallback: MediationAppOpenCallback? = null

    override fun destroy() {

    }

    fun loadAd() {
        AppOpenAd.load(
            configuration.context,
            configuration.adUnitId,
            configuration.getAdRequest(configuration.adTargeting),
            this
        )
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        if (!loadReported) callback.onFailure(AdError(loadAdError.code, loadAdError.message))
    }

    override fun showAd(context: Context) {
        // Fails with code 101 without an Activity, and with code 107 when no loaded ad is stored.
        if (context is Activity) {
            appOpenAd?.let {
                it.show(context)
                // onAdOpened fires only when an ad is present.
                mediationCallback?.onAdOpened()
            } ?: mediationCallback?.onFailure(AdError(107, "Ad was not ready to be shown"))
        } else {
            mediationCallback?.onFailure(AdError(101, "Activity context is required"))
        }
    }

    override fun onAdLoaded(appOpenAd: AppOpenAd) {
        super.onAdLoaded(appOpenAd)
        this.appOpenAd = appOpenAd
        this.appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                mediationCallback?.onAdClicked()
            }

            // Clearing the reference before reloading makes a showAd call during the reload fail
            // with 107 instead of reshowing the dismissed ad.
            override fun onAdDismissedFullScreenContent() {
                this@AdMobAppOpenAd.appOpenAd = null
                mediationCallback?.onAdClosed()
                loadAd()
            }

            override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                this@AdMobAppOpenAd.appOpenAd = null
                mediationCallback?.onFailure(AdError(adError.code, adError.message))
            }

            override fun onAdShowedFullScreenContent() {
                mediationCallback?.onAdImpression()
            }
        }
        // Reached on every load, reloads included; later loads only replace the stored ad and its
        // full-screen callbacks.
        if (!loadReported) {
            loadReported = true
            mediationCallback = callback.onSuccess(this) as? MediationAppOpenCallback
        }
    }
}
