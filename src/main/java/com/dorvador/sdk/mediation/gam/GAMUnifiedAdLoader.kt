/*
 * Loads one Ad Manager request that may return a native ad, an AdManagerAdView banner or a
 * custom-format native ad, and exposes the result through MediationUnifiedAd. loadUnifiedAd
 * registers a handler per format. Each handler stores its wrapper and then calls onSuccess,
 * keeping the returned MediationCallback. That one mediationCallback field is shared: the banner
 * wrapper reads and writes it, the native mapper and custom-format wrapper can replace it, and the
 * AdListener overrides forward clicks and impressions to it. Load failures skip onSuccess and go
 * to onFailure with the Google error's code and message.
 */
package com.dorvador.sdk.mediation.gam

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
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
import com.dorvador.sdk.mediation.getBannerAdSizes
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

internal class GAMUnifiedAdLoader(
    private val configuration: MediationAdConfiguration,
    private val unifiedAdCallback: MediationAdLoadCallback<MediationUnifiedAd, MediationCallback>,
) : AdListener(), MediationUnifiedAd {

    /**
     * Overwritten by every onSuccess call and by the nested wrappers, so it holds the most
     * recently assigned callback.
     */
    override var mediationCallback: MediationCallback? = null
    override val adType: AdType = AdType.UNIFIED
    override val sdk: SDK = SDK.GAM
    /**
     * Copied once at construction, so later changes to configuration.ttl are not seen here.
     */
    override val ttl: Long = configuration.ttl
    override val eCPM: Double? = configuration.eCPM
    private var mediationBannerAd: MediationBannerAd? = null
    private var mediationNativeAd: MediationNativeAd? = null
    private var mediationNativeCustomFormatAd: MediationNativeCustomFormatAd? = null

    /**
     * Clears the banner and native references only; the wrapped objects' own destroy methods are
     * not called here.
     */
    override fun destroy() {
        mediationBannerAd = null
        mediationNativeAd = null
    }

    override val bannerAd: MediationBannerAd?
        get() = mediationBannerAd

    override val nativeAd: MediationNativeAd?
        get() = mediationNativeAd

    override val nativeCustomFormatAd: MediationNativeCustomFormatAd?
        get() = mediationNativeCustomFormatAd

    fun loadUnifiedAd() {
        // The sizes come from the adaptive width and height plus the configuration. They are
        // spread into forAdManagerAdView, so a banner of any listed size can be served.
        val sizes = getBannerAdSizes(
            configuration.adaptiveAdWidth,
            configuration.adaptiveAdHeight,
            configuration,
        )
        val builder =
            AdLoader.Builder(configuration.context, configuration.adUnitId)
                .forNativeAd { nativeAd ->
                    val adView = NativeAdView(configuration.context)
                    adView.mediaView = MediaView(configuration.context)

                    val adMapper = GAMMapper(nativeAd, adView)

                    mediationNativeAd =
                        GAMNativeAd(adMapper, configuration.ttl)

                    mediationCallback = unifiedAdCallback.onSuccess(this@GAMUnifiedAdLoader)
                }
                .forAdManagerAdView(
                    { adManagerAdView ->
                        mediationBannerAd =
                            UnifiedBannerAd(configuration, adManagerAdView)
                        mediationCallback = unifiedAdCallback.onSuccess(this@GAMUnifiedAdLoader)
                    },
                    *sizes,
                )

        // Registers one custom-format handler per id. A null or empty list registers none, so
        // custom-format ads are not requested.
        configuration.nativeCustomFormatId
            ?.takeIf { it.isNotEmpty() }
            ?.forEach { customFormatId ->
                builder.forCustomFormatAd(
                    customFormatId,
                    { customFormatAd ->
                        mediationNativeCustomFormatAd =
                            GAMNativeCustomFormatAd(customFormatAd, configuration.ttl) {
                                // Lets the custom-format wrapper replace the loader's shared
                                // callback, which the click and impression forwarding then uses.
                                mediationCallback = it
                            }
                        mediationCallback = unifiedAdCallback.onSuccess(this@GAMUnifiedAdLoader)
                    },
                    null,
                )
            }

        // This loader is the AdListener for every format, so its overrides below receive clicks,
        // impressions and load failures for whichever ad was served.
        builder
            .withAdListener(this@GAMUnifiedAdLoader)
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setRequestCustomMuteThisAd(true)
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    .build(),
            )
            .build()
            .loadAd(configuration.getAdRequest(configuration.adTargeting))
    }

    override fun onAdClicked() {
        super.onAdClicked()
        mediationCallback?.onAdClicked()
    }

    /**
     * Converts the Google error into the SDK's AdError, keeping its numeric code and message
     * unchanged.
     */
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        unifiedAdCallback.onFailure(AdError(loadAdError.code, loadAdError.message))
    }

    override fun onAdImpression() {
        super.onAdImpression()
        mediationCallback?.onAdImpression()
    }

    inner class GAMMapper(
        private val ad: NativeAd,
        private val adView: NativeAdView,
    ) : MediationNativeAdMapper() {

        init {
            headLine = ad.headline
            body = ad.body
            callToAction = ad.callToAction
            // Null when the ad has no icon or the icon has no URI.
            logo = ad.icon?.uri?.toString()
            mediaView = adView.mediaView
            overrideClickHandling = true
        }

        /**
         * Destroys the underlying Google native ad; the NativeAdView is left as it is.
         */
        override fun destroy() {
            ad.destroy()
        }

        /**
         * Writes into the outer loader's field, so the new callback also receives the loader's
         * click and impression events.
         */
        override fun setMediationCallBack(callback: MediationCallback?) {
            mediationCallback = callback
        }

        override fun trackViews(
            view: View,
            iconView: View?,
            viewMap: Map<String, View>?,
        ) {
            // The base tracking runs first. If the view is not a ViewGroup or has no children, the
            // method stops after that.
            super.trackViews(view, iconView, viewMap)
            // Moves the first child of the given view into the native ad view, which then takes its place.
            val mainView = view as? ViewGroup ?: return
            val firstChild = mainView.children.firstOrNull()
            // The identity check makes a repeated call a no-op once the NativeAdView is already
            // the first child.
            firstChild?.takeIf { it !== adView }?.let { child ->
                mainView.removeView(child)
                // Asset views are looked up by the keys headline, body, icon and cta. A missing
                // key or a null map leaves that asset unset.
                adView.headlineView = viewMap?.get("headline")
                adView.bodyView = viewMap?.get("body")
                adView.iconView = viewMap?.get("icon")
                adView.callToActionView = viewMap?.get("cta")
                // The child is detached from its old parent before addView, because an Android
                // view can have only one parent.
                adView.removeView(child)
                adView.addView(child)
                // nativeAd is assigned only after the asset views are set, so they are in place
                // when the ad is bound to the view.
                adView.nativeAd = ad
                (adView.parent as? ViewGroup)?.removeView(adView)
                // Index 0 puts the NativeAdView where the moved child was, at the front of
                // mainView.
                mainView.addView(adView, 0)
            }
        }
    }

    inner class UnifiedBannerAd(
        private val configuration: MediationAdConfiguration,
        private val adManagerAdView: AdManagerAdView?,
    ) : MediationBannerAd {

        /**
         * Delegates to the loader's field, so reading or replacing the banner's callback changes
         * the one shared by all formats.
         */
        override var mediationCallback: MediationCallback?
            get() = this@GAMUnifiedAdLoader.mediationCallback
            set(value) {
                this@GAMUnifiedAdLoader.mediationCallback = value
            }

        override val adType: AdType = AdType.UNIFIED

        override val sdk: SDK = SDK.GAM

        override val ttl: Long = configuration.ttl

        override val eCPM: Double? = configuration.eCPM

        override fun getView(): View? = adManagerAdView

        override fun destroy() {
            // Destroys the Google banner view; nothing happens if the view is null.
            adManagerAdView?.destroy()
        }
    }
}
