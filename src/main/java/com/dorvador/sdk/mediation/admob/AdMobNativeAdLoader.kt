/*
 * Requests native ads from the platform ads SDK and turns each result into an AdMobNativeAd.
 * loadNativeAd stores the load callback and builds an AdLoader. Its native-ad handler wraps the ad
 * and a fresh NativeAdView in an AdMobMapper and reports success. This object is also the
 * AdLoader's listener, so failures, clicks and impressions arrive here. Both callbacks are loader
 * fields shared by every ad it produces, and each mapper writes the mediation callback back into
 * them.
 */
package com.dorvador.sdk.mediation.admob

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.NativeAdLoader
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

internal class AdMobNativeAdLoader : AdListener(), NativeAdLoader {

    /**
     * Set from onSuccess in the native-ad handler and replaced through setMediationCallBack; while
     * it is null, clicks and impressions are dropped.
     */
    private var mediationCallback: MediationCallback? = null

    /**
     * Overwritten on each loadNativeAd, so failures are always reported to the most recently
     * stored callback.
     */
    private var callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>? = null

    inner class AdMobMapper(
        private val ad: NativeAd,
        private val adView: NativeAdView
    ) : MediationNativeAdMapper() {
        /**
         * Copies the assets up front. logo is null when the ad has no icon, and imageURL is left
         * unset when there are no images; otherwise it takes only the first image.
         */
        init {
            headLine = ad.headline
            body = ad.body
            advertiser = ad.advertiser
            callToAction = ad.callToAction
            logo = ad.icon?.uri?.toString()
            mediaView = adView.mediaView
            overrideClickHandling = true
            if (ad.images.isNotEmpty()) {
                imageURL = ad.images[0].uri.toString()
            }
        }

        override fun destroy() {
            ad.destroy()
        }

        override fun setMediationCallBack(callback: MediationCallback?) {
            // Writes to the outer loader's field, so the click and impression events its listener
            // receives reach this callback.
            this@AdMobNativeAdLoader.mediationCallback = callback
        }

        /**
         * Wraps the caller's layout in the SDK view. For a root holding [layout], the layout moves
         * into adView and adView goes in at index 0, giving [adView[layout]]. On a second call
         * adView is already the first child, so nothing happens; a non-ViewGroup or a childless
         * root is left untouched.
         */
        override fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) {
            super.trackViews(view, iconView, viewMap)
            (view as? ViewGroup)?.let { root ->
                root.children.firstOrNull()
                    ?.takeIf { it !== adView }
                    ?.let { child ->
                        // Move the first child into the native ad view and put that view in its place
                        root.removeView(child)
                        // Asset views are looked up in viewMap under headline, body, icon and cta;
                        // a missing key or a null map leaves that view null.
                        adView.apply {
                            headlineView = viewMap?.get("headline")
                            bodyView = viewMap?.get("body")
                            this.iconView = viewMap?.get("icon")
                            callToActionView = viewMap?.get("cta")
                        }
                        adView.removeView(child)
                        adView.addView(child)
                        adView.setNativeAd(ad)
                        // adView must be detached from any earlier parent before root can add it.
                        if (adView.parent is ViewGroup) {
                            (adView.parent as? ViewGroup)?.removeView(adView)
                        }
                        root.addView(adView, 0)
                    }
            }
        }
    }

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        this.callback = callback
        val adLoader = AdLoader.Builder(configuration.context, configuration.adUnitId)
            .forNativeAd {
                val adView = NativeAdView(configuration.context).apply {
                    // Each ad gets its own NativeAdView holding a new MediaView, which the mapper
                    // then reports as the ad's media view.
                    mediaView = MediaView(configuration.context)
                }
                val mapper = AdMobMapper(
                    ad = it,
                    adView = adView
                )
                mapper.eCPM = configuration.eCPM
                val ad = AdMobNativeAd(mapper, configuration.ttl)
                // Uses the callback field, not the parameter, so success goes to whichever
                // callback the latest loadNativeAd stored.
                mediationCallback = this@AdMobNativeAdLoader.callback?.onSuccess(ad)
            }.withAdListener(this)
            .withNativeAdOptions(
                NativeAdOptions.Builder().setRequestCustomMuteThisAd(true)
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT).build()
            )
            .build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    override fun onAdClicked() {
        super.onAdClicked()
        mediationCallback?.onAdClicked()
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        super.onAdFailedToLoad(adError)
        callback?.onFailure(AdError(adError.code, adError.message))
    }

    override fun onAdImpression() {
        super.onAdImpression()
        mediationCallback?.onAdImpression()
    }

}
