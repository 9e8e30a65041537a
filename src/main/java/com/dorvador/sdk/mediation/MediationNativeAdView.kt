/*
 * Wires a native ad into its view tree. Asset views are collected first. setNativeAd then attaches
 * click listeners to them and records an impression if the view is already attached to a window,
 * and onAttachedToWindow covers a later attach.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import android.view.View
import android.widget.FrameLayout

/**
 * Container of a native ad's layout. The app names the asset views, then hands in the ad: clicks
 * on the asset views are recorded as ad clicks, and the impression is recorded once the view is
 * on screen, unless the ad's adapter handles them itself.
 */
class MediationNativeAdView(context: Context) : FrameLayout(context) {

    private var nativeAd: MediationNativeAd? = null
    private var impressionRecorded = false
    /**
     * Only grows; calling a setter twice registers both views.
     */
    private val assetViews = mutableListOf<View>()

    fun setHeadlineView(view: View?) = addAssetView(view)

    fun setBodyView(view: View?) = addAssetView(view)

    fun setCtaView(view: View?) = addAssetView(view)

    fun setLogoView(view: View?) = addAssetView(view)

    fun setAdvertiserView(view: View?) = addAssetView(view)

    fun setRatingBarView(view: View?) = addAssetView(view)

    private fun addAssetView(view: View?) {
        view?.let { assetViews.add(it) }
    }

    fun setNativeAd(ad: MediationNativeAd) {
        nativeAd = ad
        // Reset so each new ad records its own impression.
        impressionRecorded = false
        if (!ad.getOverrideClickHandling()) {
            // Only views registered before this call get a listener.
            assetViews.forEach { view -> view.setOnClickListener { ad.recordClicks() } }
        }
        // The view is already attached, so onAttachedToWindow won't fire again for this ad; the
        // impression is recorded now.
        if (isAttachedToWindow) {
            recordImpressionOnce()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        recordImpressionOnce()
    }

    private fun recordImpressionOnce() {
        // When the view is attached before any ad is set, there is nothing to record.
        val ad = nativeAd ?: return
        if (!impressionRecorded && !ad.getOverrideImpressionHandling()) {
            impressionRecorded = true
            ad.recordImpression()
        }
    }
}
