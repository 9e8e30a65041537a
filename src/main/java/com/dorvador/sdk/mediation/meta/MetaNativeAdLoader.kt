/*
 * Loads a Meta Audience Network native ad and adapts it for the mediation layer. loadNativeAd
 * stores the load callback and TTL, then starts the network load with this object as the listener.
 * When the ad loads, onAdLoaded wraps it in MetaMapper, passes it to the load callback as a
 * MetaNativeAd, and keeps the callback that comes back. Click and impression events from the
 * network go to that callback, which the mapper can also replace. loadNativeAd must run before any
 * listener event, because it creates the ad that onAdLoaded reads.
 */
package com.dorvador.sdk.mediation.meta

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.NativeAdLoader
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener

internal class MetaNativeAdLoader: NativeAdLoader, NativeAdListener {
    
    /**
     * Assigned only in loadNativeAd, so reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var nativeAd: NativeAd
    private var callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>? = null
    private var expiry: Long = 0
    private var mediaView: MediaView? = null
    /**
     * Receives click and impression events, and stays null until a load succeeds or the mapper
     * sets it.
     */
    private var mediationCallback: MediationCallback? = null

    override fun loadNativeAd(
        configuration: MediationAdConfiguration,
        callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
    ) {
        this.callback = callback
        expiry = configuration.ttl
        mediaView = MediaView(configuration.context)
        nativeAd = NativeAd(configuration.context, configuration.adUnitId)
        val loadConfig = nativeAd.buildLoadAdConfig()
            .withAdListener(this)
            .build()

        nativeAd.loadAd(loadConfig)
    }

    /**
     * Copies the loaded ad's text and image fields onto the mediation mapper and registers the
     * rendered view with the network.
     */
    inner class MetaMapper(private val ad: NativeAd, private val metaMediaView: MediaView?) : MediationNativeAdMapper() {
        override fun destroy() {
            ad.destroy()
        }

        override fun setMediationCallBack(callback: MediationCallback?) {
            this@MetaNativeAdLoader.mediationCallback = callback
        }


        init {
            headLine = ad.adHeadline
            body = ad.adBodyText
            callToAction = ad.adCallToAction
            logo = ad.adIcon?.url
            mediaView = metaMediaView
            overrideClickHandling = true
            imageURL = ad.adCoverImage?.url
        }

        override fun trackViews(
            view: View,
            iconView: View?,
            viewMap: Map<String, View>?
        ) {
            super.trackViews(view, iconView, viewMap)
            // Clears any earlier registration so the same ad can be bound to a new view.
            ad.unregisterView()
            val adOptionsView = AdOptionsView(view.context, nativeAd, null)

            // Posting moves the insertion of the options view to a later turn of the view's
            // message queue.
            view.post {
                val adOptionParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                (view as? ViewGroup)?.addView(adOptionsView)
                // Align the ad options view to the right edge once it has been measured
                adOptionsView.post {
                    // With a 360px container and a 40px options view, the left margin is 320px,
                    // which puts the view flush against the right edge.
                    adOptionParams.leftMargin = view.width - adOptionsView.width
                    adOptionsView.layoutParams = adOptionParams
                }
            }

            // Each view in viewMap is registered as clickable, and a null map passes null for that
            // list.
            ad.registerViewForInteraction(
                view,
                metaMediaView,
                viewMap?.values?.toMutableList()
            )
        }
    }

    override fun onAdLoaded(ad: Ad?) {
        if (ad != null) {
            val mapper = MetaMapper(nativeAd, mediaView)
            // Only a non-null ad reports success, and the callback returned by onSuccess receives
            // the later clicks and impressions.
            mediationCallback = callback?.onSuccess(MetaNativeAd(mapper, expiry))
        }
    }

    override fun onAdClicked(ad: Ad?) {
        mediationCallback?.onAdClicked()
    }

    override fun onLoggingImpression(ad: Ad?) {
        mediationCallback?.onAdImpression()
    }

    override fun onError(ad: Ad?, error: AdError?) {
        // A null network error maps to code 101 with a null message.
        callback?.onFailure(com.dorvador.sdk.mediation.AdError(error?.errorCode ?: 101, error?.errorMessage))
    }

    override fun onMediaDownloaded(ad: Ad?) {
    }
}
