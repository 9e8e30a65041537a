/*
 * Adapts a Liftoff (Vungle) banner view to the mediation banner contract. loadAd builds a
 * VungleBannerView sized from the configuration, then loads it either directly or after fetching a
 * bid via LiftoffApiService. When Vungle reports the load, the view is wrapped in a centered
 * FrameLayout, which getView returns. The callback returned by the load callback then receives
 * impressions and clicks. Load failures and play failures are both reported to the load callback.
 */
package com.dorvador.sdk.mediation.liftoff

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdmobErrorReporter
import com.dorvador.sdk.mediation.dpToPx
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError

internal class LiftoffBannerAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
) : MediationBannerAd, BannerAdListener {

    /**
     * Set to bannerAd when loading completes; this is the view placed inside the wrapper.
     */
    private var bannerView: VungleBannerView? = null
    private var bannerAd: VungleBannerView? = null
    private var adBidPrice: Double? = null

    override val ttl: Long get() = configuration.ttl
    override var mediationCallback: MediationCallback? = null
    override val sdk: SDK = SDK.LIFTOFF
    override val adType: AdType = AdType.BANNER
    override val eCPM: Double?
        get() = adBidPrice

    /**
     * After onAdEnd has cleared bannerAd, this call does nothing.
     */
    override fun destroy() {
        bannerAd?.finishAd()
    }

    /**
     * Null until onAdLoaded builds the wrapper.
     */
    override fun getView(): View? = mWrappedAdView

    private var mWrappedAdView: FrameLayout? = null
    /**
     * Recomputed on every read. With no ad sizes or an empty list it stays BANNER; otherwise the
     * first size's width and height are passed, with the ad unit id, to getValidAdSizeFromSize.
     * The same getter sizes both the Vungle view and its wrapper.
     */
    val vungleAdSize: VungleAdSize
        get() {
            var vungleAdSize = VungleAdSize.BANNER

            configuration.adSize?.firstOrNull()?.let { adSize ->
                vungleAdSize =
                    VungleAdSize.getValidAdSizeFromSize(
                        adSize.width,
                        adSize.height,
                        configuration.adUnitId
                    )
            }

            return vungleAdSize
        }

    fun loadAd(bidToken: String?) {
        bannerAd = VungleBannerView(
            configuration.context,
            configuration.adUnitId,
            vungleAdSize
        ).apply {
            adListener = this@LiftoffBannerAd
        }

        // With header bidding, the bid is fetched first and its markup is loaded
        if (configuration.isHeadersBinding && bidToken != null) {
            // A network error reports code 204. The 206 case goes through AdmobErrorReporter and
            // fires when the response is null or the first seat bid has no first bid.
            LiftoffApiService.getAd(configuration.adUnitId, bidToken).enqueue(
                error = { error -> callback.onFailure(AdError(204, error.message)) },
                success = { bidResponse ->
                    val result = bidResponse?.let {
                        val seatBid = it.seatbid?.firstOrNull()
                        val bid = seatBid?.bid?.firstOrNull()

                        bid?.let {
                            adBidPrice = it.price
                            bannerAd?.load(it.adm)
                        }
                    }

                    result ?: AdmobErrorReporter.reportFailure(
                        206,
                        "Invalid bid",
                        callback
                    )
                }
            )
        } else {
            bannerAd?.load()
        }
    }

    override fun onAdLoaded(baseAd: BaseAd) {
        bannerView = bannerAd
        val context = configuration.context

        // The wrapper size comes from vungleAdSize in dp converted to pixels and is centered. For
        // example, a 320 by 50 size gives dpToPx(320) by dpToPx(50).
        mWrappedAdView = FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                context.dpToPx(vungleAdSize.width),
                context.dpToPx(vungleAdSize.height),
                Gravity.CENTER
            )
        }

        mWrappedAdView?.addView(bannerView)
        // The callback is stored only after the wrapper exists, so getView is non-null by the time
        // success is signalled.
        mediationCallback = callback.onSuccess(this)
    }

    override fun onAdStart(baseAd: BaseAd) {}

    override fun onAdImpression(baseAd: BaseAd) {
        mediationCallback?.onAdImpression()
    }

    override fun onAdEnd(baseAd: BaseAd) {
        // Clearing bannerAd means a later destroy will not call finishAd on it, while the wrapper
        // and bannerView still hold the view.
        bannerAd?.adListener = null
        bannerAd = null
    }

    override fun onAdClicked(baseAd: BaseAd) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {}

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        callback.onFailure(AdError(adError.code, adError.errorMessage))
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        // Play failures also go to the load callback rather than to mediationCallback.
        callback.onFailure(AdError(adError.code, adError.errorMessage))
    }
}
