/*
 * Adapts a Liftoff (Vungle) NativeAd to MediationNativeAd, exposing its text assets and forwarding
 * its events. loadAd creates the NativeAd with this object as listener, then either loads it
 * directly or loads the markup of a bid fetched through LiftoffApiService. When the SDK reports a
 * load, onAdLoaded wires up the views built at construction and passes this object to the load
 * callback. The MediationCallback that call returns then gets impression and click events. Load,
 * bid and play errors all go to that load callback's onFailure.
 */
package com.dorvador.sdk.mediation.liftoff

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.dorvador.DSPBranding
import com.vungle.ads.BaseAd
import com.vungle.ads.NativeAd
import com.vungle.ads.NativeAdListener
import com.vungle.ads.VungleError
import com.vungle.ads.internal.ui.view.MediaView

class LiftoffNativeAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
) : MediationNativeAd(), NativeAdListener {

    private var nativeAd: NativeAd? = null
    /**
     * Set only from a fetched bid, so eCPM is null on the plain load path.
     */
    private var adBidPrice: Double? = null

    /**
     * These two views and iconImageView are made once per instance and registered in onAdLoaded as
     * the ad's container, media and icon, with all three clickable.
     */
    val adMediaView = MediaView(configuration.context)
    val rootView = FrameLayout(configuration.context)

    override val ttl: Long
        get() = configuration.ttl

    override val sdk: SDK
        get() = SDK.LIFTOFF

    override val adType: AdType
        get() = AdType.NATIVE

    override fun getOverrideImpressionHandling(): Boolean = false

    override fun getOverrideClickHandling(): Boolean = true

    override fun getDspBranding(): DSPBranding? = null

    override fun getHeadLine(): String? {
        return nativeAd?.adTitle
    }

    override fun getBody(): String? {
        return nativeAd?.adBodyText
    }

    override fun getCallToAction(): String? {
        return nativeAd?.adCallToActionText
    }

    override fun getStarRating(): Double? {
        return nativeAd?.adStarRating
    }

    override val eCPM: Double?
        get() = adBidPrice

    override fun getAdvertiser(): String? {
        return nativeAd?.adSponsoredText
    }

    override fun getMediaView(): View {
        return adMediaView
    }

    /**
     * Returns the same value as getLogo, and is null until a NativeAd exists.
     */
    override fun getImageURL(): String? {
        return nativeAd?.appIcon
    }

    override fun getLogo(): String? {
        return nativeAd?.appIcon
    }

    override fun getLandingUrl(): String? {
        return null
    }

    val iconImageView = ImageView(configuration.context)

    // MediationCallback handling
    override var mediationCallback: MediationCallback? = null



    fun loadAd() {
        val ad = NativeAd(configuration.context, configuration.adUnitId)
        nativeAd = ad
        ad.adListener = this
        ad.load()
    }

    fun loadAd(bidToken: String?) {
        nativeAd = NativeAd(configuration.context, configuration.adUnitId).apply {
            adListener = this@LiftoffNativeAd
        }
        // The bid path needs both header binding and a non-null token; without either, the ad
        // loads with no bid.
        if (configuration.isHeadersBinding  && bidToken!=null ) {
            // A transport failure or an HTTP 204 reply lands here, so an empty reply is reported
            // as AdError(204, "204").
            LiftoffApiService.getAd(configuration.adUnitId,bidToken).enqueue(
                error = {
                    callback.onFailure(AdError(204,it.message))
                },
                success = { response ->
                    // Only the first bid of the first seat is used
                    response?.seatbid?.firstOrNull()?.bid?.firstOrNull()?.let { bid ->
                        adBidPrice = bid.price
                        // A null response or an empty seat or bid list makes the chain null, so
                        // 206 "Invalid bid" is reported instead.
                        nativeAd?.load(bid.adm)
                    } ?: callback.onFailure(AdError(206, "Invalid bid"))
                }
            )
        }else{
            nativeAd?.load()
        }
    }


    /**
     * Registration comes before onSuccess so the views are wired when the host gets the ad; until
     * then mediationCallback is null and events are dropped.
     */
    override fun onAdLoaded(baseAd: BaseAd) {
        // Register the views for interaction
        nativeAd?.registerViewForInteraction(rootView, adMediaView, iconImageView, listOf(adMediaView, rootView, iconImageView))
        mediationCallback = callback.onSuccess(this)
    }



    override fun recordImpression() {
        super.recordImpression()
        mediationCallback?.onAdImpression()
    }

    override fun recordClicks() {
        super.recordClicks()
        mediationCallback?.onAdClicked()
    }

    /**
     * Only detaches the registered views; nativeAd stays referenced.
     */
    override fun destroy() {
        nativeAd?.unregisterView()
    }

    override fun onAdStart(baseAd: BaseAd) {

    }

    override fun onAdImpression(baseAd: BaseAd) {
        mediationCallback?.onAdImpression()
    }

    override fun onAdEnd(baseAd: BaseAd) {

    }

    override fun onAdClicked(baseAd: BaseAd) {
         mediationCallback?.onAdClicked()
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {

    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        callback.onFailure(AdError(adError.code, adError.errorMessage))
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        callback.onFailure(AdError(adError.code, adError.errorMessage))
    }

}
