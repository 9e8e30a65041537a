/*
 * Adapts the AppLovin MAX native ad loader to the mediation NativeAdLoader contract. loadNativeAd
 * stores the callback and configuration, builds a MaxNativeAdLoader with this object as its
 * listener, and starts a load. The listener methods then report a failure, or wrap the loaded ad
 * in a mapper inside an AppLovinNativeAd. The per-ad MediationCallback lives in the outer map, so
 * MAX click events reach the right callback.
 */
package com.dorvador.sdk.mediation.applovin

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.NativeAdLoader
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView

class AppLovinNativeAdLoader : MaxNativeAdListener(), NativeAdLoader {

    private lateinit var nativeAdLoader: MaxNativeAdLoader
    private var callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>? = null
    private lateinit var configuration: MediationAdConfiguration
    /**
     * Keyed by MAX ad. Entries are filled from onSuccess's return value or from
     * setMediationCallBack, and each is removed in its mapper's destroy. A null value means clicks
     * for that ad are dropped.
     */
    private val mediationCallbacks = mutableMapOf<MaxAd, MediationCallback?>()

    override fun loadNativeAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>) {
        this.callback = callback
        this.configuration = configuration
        // The cast requires the configuration's context to be an Activity; any other Context
        // throws ClassCastException before a load starts.
        nativeAdLoader = MaxNativeAdLoader(configuration.adUnitId, configuration.context as Activity)
        nativeAdLoader.setNativeAdListener(this)
        nativeAdLoader.loadAd()
    }

    override fun onNativeAdClicked(ad: MaxAd) {
        mediationCallbacks[ad]?.onAdClicked()
    }

    override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
        callback?.onFailure(AdError(error.code, error.message))
    }

    override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
        // The mapper is built before onSuccess runs. The value onSuccess returns becomes this ad's
        // click callback, and it is null when no load callback is set.
        mediationCallbacks[ad] = callback?.onSuccess(AppLovinNativeAd(AppLovinNativeAdMapper(ad.nativeAd, nativeAdView, ad), configuration.ttl))
    }

    inner class AppLovinNativeAdMapper(private val ad: MaxNativeAd?, private val maxNativeAdView: MaxNativeAdView?, private val maxAd: MaxAd) : MediationNativeAdMapper() {
        /**
         * This reads the lateinit field once, so building a mapper before any loadNativeAd call
         * would throw.
         */
        private val loader: MaxNativeAdLoader = nativeAdLoader

        init {
            headLine = ad?.title
            body = ad?.body
            callToAction = ad?.callToAction
            logo = ad?.icon?.uri?.toString()
            mediaView = getAppLovinMediaView()
            overrideClickHandling = true
            imageURL = ad?.mainImage?.uri?.toString()
            starRating = ad?.starRating
        }

        private fun removeSelf(view: View?) {
            if (view == null)
                return;

            val parent = view.parent;
            if ((parent !is ViewGroup))
                return;

            parent.removeView(view);
        }

        override fun destroy() {
            // This destroys the ad and the loader that was current when this mapper was created.
            mediationCallbacks.remove(maxAd)
            loader.destroy(maxAd)
            loader.destroy()
        }

        override fun setMediationCallBack(callback: MediationCallback?) {
            // This overwrites whatever onSuccess returned for this ad, so later clicks go to the
            // new callback; passing null silences them.
            mediationCallbacks[maxAd] = callback
        }

        override fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) {
            super.trackViews(view, iconView, viewMap)
            // The cast throws if the root view is not a ViewGroup; a null viewMap passes null as
            // the clickable view list.
            ad?.prepareForInteraction(viewMap?.values?.toMutableList(), view as ViewGroup?)
            ad?.setNativeAdView(maxNativeAdView)
        }

        // Detaches the media view from any current parent so it can be attached again.
        private fun getAppLovinMediaView(): View? {
            ad?.mediaView?.let { removeSelf(it) }
            return ad?.mediaView
        }
    }
}
