/*
 * Loads a native ad through a lazily created DorvaDor loader and hands it to mediation as a
 * DorvaDorNativeAd built from the inner mapper. On success, the MediationCallback returned by
 * callback.onSuccess is kept in mediationCallback. The mapper reports clicks and impressions to
 * that stored callback and fires each tracker URL through the same adLoader. setMediationCallBack
 * can replace the callback later, and failures pass the AdError straight to the caller.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import android.view.View
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.NativeAdLoader
import com.dorvador.sdk.mediation.dorvador.view.DorvaDorMediaView
import com.dorvador.sdk.mediation.dorvador.view.MediaContent

/**
 * Wraps the shared DorvaDor loader as a native-only loader; one instance serves one load, because
 * callback and mediationCallback are overwritten on each call.
 */
class DorvaDorNativeAdLoader : NativeAdLoader {

    private val adLoader: AdLoader by lazy {
        DorvaDorAdLoader()
    }
    private var callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>? = null
    private var mediationCallback: MediationCallback? = null

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        this.callback = callback
        adLoader.loadAd(configuration, configuration.context, AdType.NATIVE, object : AdListener {
            override fun onAdLoaded(ad: Ad) {
                // The value onSuccess returns becomes the callback the mapper notifies. Until it
                // is set, recordClicks and recordImpression still fire trackers but skip the
                // notification.
                mediationCallback = callback.onSuccess(
                    DorvaDorNativeAd(
                        DorvaDorMapper(ad, configuration.context),
                        configuration.ttl
                    )
                )
            }

            override fun onAdLoadFailure(adError: AdError) {
                callback.onFailure(adError)
            }
        })
    }

    /**
     * Copies the Ad fields into the base mapper properties at construction. The media view shows
     * only ad.mainImage, passed as the third MediaContent argument with the first two null.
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
            eCPM = ad.ecpm
            imageURL = ad.mainImage
            landingUrl = ad.destUrl
            overrideClickHandling = false
            overrideImpressionHandling = false
        }

        /**
         * The base handling runs first, then the mediation callback, then each click URL goes to
         * adLoader.recordTrackers. A null tracking block or click list fires nothing.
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

        override fun setMediationCallBack(callback: MediationCallback?) {
            // Writes the outer loader's field, so the load listener and this mapper share the
            // replacement.
            this@DorvaDorNativeAdLoader.mediationCallback = callback
        }

        override fun trackViews(view: View, iconView: View?, viewMap: Map<String, View>?) {
            super.trackViews(view, iconView, viewMap)
        }

        override fun destroy() {
            //no-op
        }
    }
}
