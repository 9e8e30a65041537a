/*
 * Wraps a MAX banner view as a MediationBannerAd. loadAd picks a MAX format from the first
 * requested size's height, sizes the view to that height, puts it in a FrameLayout that getView
 * returns, and starts loading. The class is its own MAX listener. onAdLoaded hands itself to the
 * load callback and keeps the returned MediationCallback, which then gets click and impression
 * events. onAdLoadFailed forwards MAX's error. Before a successful load, mediationCallback is
 * null, so events are dropped. Display-failure, expand, collapse and hide events are ignored.
 */
package com.dorvador.sdk.mediation.applovin

import android.view.View
import android.widget.FrameLayout
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils

class AppLovinBannerAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
) : MediationBannerAd, MaxAdViewAdListener {

    override val sdk: SDK
        get() = SDK.APPLOVIN

    override val adType: AdType
        get() = AdType.BANNER

    /**
     * This is the container that getView returns; it stays null until loadAd runs.
     */
    private var wrappedAdView: FrameLayout? = null
    private var adView: MaxAdView? = null

    override val ttl: Long
        get() = configuration.ttl

    override fun getView(): View? {
        return wrappedAdView
    }

    /**
     * Only the MAX view is destroyed. wrappedAdView keeps its reference to the container.
     */
    override fun destroy() {
        adView?.destroy()
    }

    override var mediationCallback: MediationCallback? = null


    fun loadAd() {
        // Only the first requested size decides the format. A null or empty adSize falls back to
        // 50 dp.
        val height = configuration.adSize?.firstOrNull()?.height ?: 50
        // Example: height 250 gives MREC, 90 gives LEADER, and any other height, such as 50 or
        // 100, gives BANNER.
        val format = when {
            height == 250 -> MaxAdFormat.MREC
            height == 90 -> MaxAdFormat.LEADER
            else -> MaxAdFormat.BANNER
        }
        adView = MaxAdView(configuration.adUnitId, format, configuration.context).apply {
            setListener(this@AppLovinBannerAd)
        }
        var maxAS = configuration.adSize?.maxByOrNull { it.height }
        // Width fills the parent. Height is the chosen dp value converted to pixels by
        // AppLovinSdkUtils.dpToPx for this context's screen density.
        adView?.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            AppLovinSdkUtils.dpToPx(configuration.context, height)
        )
        wrappedAdView = FrameLayout(configuration.context).apply {
            addView(adView)
        }
        // The view is already wrapped when loading starts, so getView returns the container by the
        // time onAdLoaded passes this object to the callback.
        adView?.loadAd()
    }

    override fun onAdClicked(ad: MaxAd) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {

    }

    override fun onAdCollapsed(ad: MaxAd) {

    }

    override fun onAdLoaded(ad: MaxAd) {
        // The MediationCallback that onSuccess returns is the one that click and impression events
        // are sent to from then on.
        mediationCallback = callback.onSuccess(this)
    }

    override fun onAdExpanded(ad: MaxAd) {

    }

    override fun onAdDisplayed(ad: MaxAd) {
        mediationCallback?.onAdImpression()
    }

    override fun onAdHidden(ad: MaxAd) {

    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        callback.onFailure(AdError(error.code, error.message))
    }
}
