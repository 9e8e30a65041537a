/*
 * Loads Google Ad Manager native ads, either standard or custom-format, and relays their results
 * and events to the mediation layer. One instance is the AdListener of each AdLoader it builds, so
 * load failures, clicks and impressions arrive here and go to whichever load callback and
 * MediationCallback it currently holds. A load stores its callback first. On success it wraps the
 * ad (GAMMapper inside GAMNativeAd, or GAMNativeCustomFormatAd) and keeps the MediationCallback
 * returned by onSuccess for later events. The mapper's trackViews then moves the host's rendered
 * view inside the NativeAdView, so GAM tracks it through that view.
 */
package com.dorvador.sdk.mediation.gam

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.NativeAdLoader
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

class GAMNativeAdLoader: AdListener(), NativeAdLoader {
    /**
     * Receives click and impression events. It is set from onSuccess results, from
     * GAMMapper.setMediationCallBack or through a custom format ad's setter, and stays null until
     * one of these runs.
     */
    private var mediationCallback: MediationCallback? = null
    private var callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>? =
        null
    /**
     * Both load callbacks share the one listener. onAdFailedToLoad reports to each one that is
     * non-null, so an instance used for both load kinds sends a failure to both.
     */
    private var callbackNativeCustom: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>? =
        null

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>,
    ) {
        // Stored before loading because the success lambda and onAdFailedToLoad read the field,
        // not the parameter.
        this.callback = callback
        val adLoader =
            AdLoader.Builder(configuration.context, configuration.adUnitId)
                .forNativeAd { nativeAd ->
                    val nativeAdView = NativeAdView(configuration.context)
                    // A fresh MediaView is attached before mapping so that GAMMapper's init can
                    // copy it into the mapper's mediaView.
                    nativeAdView.mediaView = MediaView(configuration.context)
                    val gamMapper = GAMMapper(nativeAd, nativeAdView)
                    gamMapper.eCPM = configuration.eCPM
                    val gamNativeAd = GAMNativeAd(gamMapper, configuration.ttl)


                    // The returned callback replaces any earlier one, so later clicks and
                    // impressions go to this ad's receiver.
                    mediationCallback = this.callback?.onSuccess(gamNativeAd)
                }
                .withAdListener(this)
                .withNativeAdOptions(NativeAdOptions.Builder().setRequestCustomMuteThisAd(true).setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT).build())
                .build()
        adLoader.loadAd(configuration.getAdRequest(configuration.adTargeting))

    }

    fun loadNativeCustomFormatAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeCustomFormatAd, MediationCallback>,
    ) {
        callbackNativeCustom = callback
        val adLoaderBuilder = AdLoader
            .Builder(configuration.context, configuration.adUnitId)

        // A null id list registers no format, so the loader is built with no custom-format
        // handler. Each id gets the same success handler, with null as the click handler.
        configuration.nativeCustomFormatId?.forEach {
            // The lambda given to GAMNativeCustomFormatAd writes into this loader's
            // mediationCallback, so setting the ad's callback changes the receiver used by
            // onAdClicked and onAdImpression.
            adLoaderBuilder
                .forCustomFormatAd(
                    it,
                    { ad: NativeCustomFormatAd ->
                        mediationCallback = callbackNativeCustom?.onSuccess(
                            GAMNativeCustomFormatAd(ad, configuration.ttl) { mediationCallback = it }
                        )
                    },
                    null
                )
        }

        val adLoader = adLoaderBuilder.withAdListener(this).build()

        adLoader.loadAd(configuration.getAdRequest(configuration.adTargeting))
    }


    override fun onAdClicked() {
        super.onAdClicked()
        mediationCallback?.onAdClicked()
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        super.onAdFailedToLoad(adError)
        callback?.onFailure(AdError(adError.code, adError.message))
        callbackNativeCustom?.onFailure(AdError(adError.code, adError.message))
    }

    override fun onAdImpression() {
        super.onAdImpression()
        mediationCallback?.onAdImpression()
    }

    /**
     * Copies the ad's assets into the mapper fields at construction. It is inner so that
     * setMediationCallBack can write the loader's mediationCallback.
     */
    inner class GAMMapper(
        private val ad: NativeAd,
        private val adView: NativeAdView
        ) : MediationNativeAdMapper() {
        init {
            this.headLine = ad.headline
            this.body = ad.body
            this.callToAction = ad.callToAction
            this.logo = ad.icon?.uri?.toString()
            this.mediaView = adView.mediaView
            this.starRating = ad.starRating
            this.overrideClickHandling = true

            // Only the first image is used. With no images, imageURL keeps the base mapper's
            // value.
            if (ad.images.isNotEmpty()) {
                this.imageURL = "${ad.images[0].uri}"
            }
        }
        override fun destroy() {
            ad.destroy()
        }

        override fun setMediationCallBack(callback: MediationCallback?) {
            mediationCallback = callback
        }

        override fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) {
            super.trackViews(view, iconView, viewMap)
            // Only ViewGroup containers are rewrapped; any other View gets just the base tracking.
            if (view is ViewGroup) {
                // Wrap the container's first child in the GAM native ad view
                val existingView: View? = view.children.firstOrNull()
                // The identity check stops a second call from wrapping adView in itself once it is
                // already the first child. Example: container[card] becomes
                // container[adView[card]].
                if (existingView != null && existingView !== adView) {
                    view.removeView(existingView)
                    // Asset views are looked up under the keys headline, body, icon and cta. A
                    // missing map or key sets null.
                    adView.headlineView = viewMap?.get("headline")
                    adView.bodyView = viewMap?.get("body")
                    adView.iconView = viewMap?.get("icon")
                    adView.callToActionView = viewMap?.get("cta")

                    adView.removeView(existingView)
                    adView.addView(existingView)
                    // nativeAd is assigned after the asset views and content are in place, so GAM
                    // binds this ad to them.
                    adView.nativeAd = ad
                    (adView.parent as? ViewGroup)?.removeView(adView)
                    // Index 0 puts the wrapper where the removed child was, ahead of the
                    // container's other children.
                    view.addView(adView, 0)
                }
            }
        }

    }
}
