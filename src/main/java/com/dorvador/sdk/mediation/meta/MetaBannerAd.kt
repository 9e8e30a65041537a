/*
 * Wraps an Audience Network banner AdView in a FrameLayout and exposes it as a MediationBannerAd.
 * loadAd must run first: it builds the AdView, wraps it, and starts the load with this object as
 * the SDK listener. onAdLoaded hands this object to the load callback and keeps the
 * MediationCallback it returns, and that callback then receives clicks and impressions. Until a
 * load succeeds, mediationCallback is null and those events are dropped. getView returns the
 * wrapper, which is null before loadAd has built it.
 */
package com.dorvador.sdk.mediation.meta

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.facebook.ads.Ad
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

class MetaBannerAd(private val configuration: MediationAdConfiguration, private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>) :
    AdListener, MediationBannerAd {
    override var mediationCallback: MediationCallback? = null

    private var adView: AdView? = null
    private var mWrappedAdView: FrameLayout? = null
    fun loadAd() {
        try {
            // Use the tallest requested size, or a 320x50 banner when none is given
            val adSize = configuration.adSize?.maxByOrNull { it.height }
            // The width comes from the same tallest entry, not the widest one: sizes 320x50 and
            // 300x250 give 300x250. A null or empty list makes maxByOrNull return null, which
            // falls back to 320x50.
            adView = AdView(
                configuration.context,
                configuration.adUnitId,
                AdSize(adSize?.width ?: 320, adSize?.height ?: 50)
            )
        } catch (e: Exception) {
            // A constructor failure is reported with code 1, and the early return means no
            // wrapper, listener or load is ever set up.
            callback.onFailure(
                AdError(
                    ERROR_ADVIEW_CONSTRUCTOR_EXCEPTION,
                    "Failed to create banner ad: ${e.message}"
                )
            )
            return
        }

        val context = configuration.context
        // Full width with wrapped height lets the banner span its container and keep its own
        // height.
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        mWrappedAdView = FrameLayout(context)
        adView?.layoutParams = params
        mWrappedAdView?.addView(adView)

        // Attaching this object as the listener in the load config is what routes load, error,
        // click and impression events back to this class.
        adView?.loadAd(adView?.buildLoadAdConfig()?.withAdListener(this)?.build())
    }

    override fun destroy() {
        adView?.destroy()
    }

    override val adType: AdType
        get() = AdType.BANNER


    override val sdk: SDK
        get() = SDK.META

    override val ttl: Long
        get() = configuration.ttl

    override fun getView(): View? {
        return mWrappedAdView
    }

    override fun onAdClicked(ad: Ad) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdLoaded(ad: Ad) {
        // The wrapper is set in loadAd before the load starts, so this normally holds, and the
        // returned callback is kept for later events.
        if (mWrappedAdView != null) {
            mediationCallback = callback.onSuccess(this)
        }
    }

    override fun onError(ad: Ad, error: com.facebook.ads.AdError?) {
        // A null SDK error is reported as code 101 with a null message.
        callback.onFailure(AdError(error?.errorCode ?: 101, error?.errorMessage))
    }

    override fun onLoggingImpression(ad: Ad) {
        mediationCallback?.onAdImpression()
    }

    companion object {
        const val ERROR_ADVIEW_CONSTRUCTOR_EXCEPTION = 1
    }
}
