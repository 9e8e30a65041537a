/*
 * Loads a unified ad that may come back as either a banner or a native ad, and presents itself to
 * mediation as a MediationUnifiedAd holding whichever one arrived. loadUnifiedAd asks the DorvaDor
 * loader for AdType.UNIFIED and branches on the returned ad's type. A banner becomes a
 * DorvaDorBannerAdView with this object as its listener, and a native ad becomes a
 * DorvaDorNativeAd built from the inner mapper. Either way, the callback from onSuccess is kept in
 * mediationCallback, which the banner events and the mapper read and which either inner class can
 * replace. Trackers fire through the same adLoader.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import android.view.View
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.MediationUnifiedAd
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.admob.AdmobErrorReporter
import com.dorvador.sdk.mediation.dorvador.view.DorvaDorMediaView
import com.dorvador.sdk.mediation.dorvador.view.MediaContent

/**
 * loadUnifiedAd must be called after construction, and nativeAd and bannerAd stay null until a
 * load succeeds. A successful load sets only the property that matches the ad's type.
 */
internal class DorvaDorUnifiedAdLoader(private val configuration: MediationAdConfiguration, private val unifiedAdCallback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>) :
    MediationUnifiedAd, DorvaDorBannerViewListener {
    private var mediationNativeAd: MediationNativeAd? = null
    private var mediationBannerAd: MediationBannerAd? = null
    override var mediationCallback: MediationCallback? = null
    /**
     * Filled only on the banner path; on the native path the mapper reads its trackers from the Ad
     * instead.
     */
    private var clickTrackers: List<String>? = null
    private var impressionTrackers: List<String>? = null
    private var bannerView: DorvaDorBannerAdView? = null

    private val adLoader: AdLoader by lazy {
        DorvaDorAdLoader()
    }

    fun loadUnifiedAd() {
        adLoader.loadAd(configuration, configuration.context, AdType.UNIFIED, object :
            AdListener {
            override fun onAdLoaded(ad: Ad) {
                when(ad.adType){
                    AdType.BANNER -> {
                        this@DorvaDorUnifiedAdLoader.bannerView = DorvaDorBannerAdView(configuration.context)
                        this@DorvaDorUnifiedAdLoader.bannerView?.setListener(this@DorvaDorUnifiedAdLoader)
                        clickTrackers = ad.tracking?.click
                        impressionTrackers = ad.tracking?.impression
                        ad.html?.let {
                            // Without html the view gets no bannerAd, yet success is still
                            // reported. A missing size or dimension falls back per side, so a
                            // width of 300 with a null height gives 300 by 50.
                            this@DorvaDorUnifiedAdLoader.bannerView?.bannerAd = BannerAd(it, ad.size?.width?:320, ad.size?.height?:50)
                        }
                        this@DorvaDorUnifiedAdLoader.mediationBannerAd = UnifiedBannerAd(configuration, bannerView)
                        mediationCallback = unifiedAdCallback.onSuccess(this@DorvaDorUnifiedAdLoader)
                    }
                    AdType.NATIVE -> {
                        mediationNativeAd = DorvaDorNativeAd(DorvaDorMapper(ad, configuration.context), configuration.ttl)
                        mediationCallback = unifiedAdCallback.onSuccess(this@DorvaDorUnifiedAdLoader)
                    }
                    else -> {
                        // Any other ad type is reported as a failure with code 505 through
                        // AdmobErrorReporter instead of onFailure, and nothing is stored.
                        AdmobErrorReporter.reportFailure(
                            505,
                            "Unsupported Ad type received",
                            unifiedAdCallback
                        )
                    }
                }
            }

            override fun onAdLoadFailure(adError: AdError) {
                unifiedAdCallback.onFailure(adError)
            }
        })
    }

    override val sdk: SDK
        get() = SDK.DORVADOR

    override val adType: AdType
        get() = AdType.UNIFIED

    override val ttl: Long
        get() = configuration.ttl

    override val nativeAd: MediationNativeAd?
        get() = mediationNativeAd

    override val bannerAd: MediationBannerAd?
        get() = mediationBannerAd

    /**
     * Always null, because no branch above produces a custom-format ad.
     */
    override val nativeCustomFormatAd: MediationNativeCustomFormatAd? = null

    /**
     * Reached through the banner view's listener. It notifies mediation and then fires each click
     * tracker stored at load; if no banner was loaded, the list is null and nothing fires.
     */
    override fun onAdClicked() {
        mediationCallback?.onAdClicked()
        clickTrackers?.forEach {
            adLoader.recordTrackers(it)
        }
    }

    override fun onAdImpression() {
        mediationCallback?.onAdImpression()
        impressionTrackers?.forEach {
            adLoader.recordTrackers(it)
        }
    }

    override fun destroy() {
        //no-op
    }

    /**
     * Same mapping as the native-only loader's mapper except that eCPM is left unset.
     */
    inner class DorvaDorMapper(private val ad: Ad, context: Context) : MediationNativeAdMapper() {
        init {
            headLine = ad.title
            body = ad.body
            callToAction = ad.cta
            logo = ad.logo
            dspBranding = ad.dspBranding
            mediaView = DorvaDorMediaView(context).apply {
                setMediaContent(MediaContent(null, null, ad.mainImage))
            }
            imageURL = ad.mainImage
            landingUrl = ad.destUrl
            overrideClickHandling = false
            overrideImpressionHandling = false
        }

        /**
         * Trackers come from the Ad itself rather than the clickTrackers field, so this works
         * without the banner path.
         */
        override fun recordClicks() {
            super.recordClicks()
            mediationCallback?.onAdClicked()
            ad.tracking?.click?.forEach {
                adLoader.recordTrackers(it)
            }
        }

        override fun recordImpression() {
            super.recordImpression()
            mediationCallback?.onAdImpression()
            ad.tracking?.impression?.forEach {
                adLoader.recordTrackers(it)
            }
        }

        /**
         * Replaces the outer field, so banner listener events would use the new callback as well.
         */
        override fun setMediationCallBack(callback: MediationCallback?) {
            this@DorvaDorUnifiedAdLoader.mediationCallback = callback
        }

        override fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) {
            super.trackViews(view, iconView, viewMap)
        }

        override fun destroy() {
            //no-op
        }
    }

    inner class UnifiedBannerAd(private val configuration: MediationAdConfiguration, private val bannerView: DorvaDorBannerAdView?) :
        MediationBannerAd {

        override val ttl: Long
            get() = configuration.ttl

        override fun getView(): View? {
            return bannerView
        }

        /**
         * The getter always returns null while the setter writes the outer loader's callback, so
         * the shared callback is only readable through the outer object.
         */
        override var mediationCallback: MediationCallback?
            get() = null
            set(value) {
                this@DorvaDorUnifiedAdLoader.mediationCallback = value
            }

        override val sdk: SDK
            get() = SDK.DORVADOR

        override val adType: AdType
            get() = AdType.UNIFIED

        override fun destroy() {
            //no-op
        }

    }
}
