/*
 * Loads a Google Ad Manager app-open ad, reports only the first successful load to the mediation
 * load callback, and reloads after each dismissal. onAdLoaded and onAdFailedToLoad share the
 * loadReported flag. Once it is set, reloads replace appOpenAd without any report, and their
 * failures are not reported either. A dismissal or a show failure clears the stored ad, so calling
 * showAd again before a reload finishes reports error 107.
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
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

class GamAppOpenAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationAppOpenAd, MediationCallback>
) : AppOpenAd.AppOpenAdLoadCallback(), MediationAppOpenAd {

    private var appOpenAd: AppOpenAd? = null
    /**
     * Stays false until the first onAdLoaded, so a failed first load is still reported.
     */
    private var loadReported = false

    override var mediationCallback: MediationAppOpenCallback? = null
    override val sdk: SDK = SDK.GAM
    override val ttl: Long = configuration.ttl
    override val eCPM: Double? = configuration.eCPM
    override val adType: AdType = AdType.APP_OPEN

    fun loadAd() {
        AppOpenAd.load(
            configuration.context,
            configuration.adUnitId,
            configuration.run { getAdRequest(adTargeting) },
            this
        )
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        // After the first success, a failed reload leaves appOpenAd null, and a later showAd then
        // reports 107.
        if (!loadReported) callback.onFailure(
            AdError(
                loadAdError.code,
                loadAdError.message
            )
        )
    }

    override fun destroy() {
    }

    override fun showAd(context: Context) {
        if (context is Activity) {
            appOpenAd?.let {
                it.show(context)
                // Reported right after show is requested, not from a show event, and only when
                // an ad is present.
                mediationCallback?.onAdOpened()
            } ?: mediationCallback?.onFailure(AdError(107, "Ad was not ready to be shown"))
        } else {
            // Show errors go to mediationCallback, which is null until the first successful load;
            // before that, nothing is reported.
            mediationCallback?.onFailure(
                AdError(
                    101,
                    "Activity context is required"
                )
            )
        }
    }

    override fun onAdLoaded(loadedAd: AppOpenAd) {
        super.onAdLoaded(loadedAd)
        appOpenAd = loadedAd

        // Here the SDK's showed event maps to an impression, and opened comes from showAd instead.
        appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                mediationCallback?.onAdClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                // Clear the shown ad before reloading so a stale one is never shown again; the
                // reload is not reported to the load callback again.
                appOpenAd = null
                mediationCallback?.onAdClosed()
                // Reload results come back to this object's callbacks while loadReported is true,
                // so only appOpenAd changes.
                loadAd()
            }

            override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                // A show failure clears the ad but, unlike a dismissal, does not reload it.
                appOpenAd = null
                mediationCallback?.onFailure(AdError(adError.code, adError.message))
            }

            override fun onAdShowedFullScreenContent() {
                mediationCallback?.onAdImpression()
            }
        }

        // The flag keeps later reloads from calling onSuccess again and from replacing
        // mediationCallback.
        if (!loadReported) {
            loadReported = true
            mediationCallback = callback.onSuccess(this) as? MediationAppOpenCallback
        }
    }
}
