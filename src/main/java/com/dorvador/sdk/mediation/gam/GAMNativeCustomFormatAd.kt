/*
 * Adapts a GAM NativeCustomFormatAd to the mediation interface by passing each asset, measurement,
 * click and impression call to the wrapped ad. The callback property stores nothing: writes go to
 * the supplied function, so the creator of the ad keeps the callback.
 */
package com.dorvador.sdk.mediation.gam

import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.SDK
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

class GAMNativeCustomFormatAd(
    private val ad: NativeCustomFormatAd,
    private val expiry: Long,
    private val fn: (MediationCallback?) -> Unit

) :
    MediationNativeCustomFormatAd {
    override fun destroy() {
        ad.destroy()
    }

    override fun getAvailableAssetNames(): MutableList<String> {
        return ad.availableAssetNames
    }

    override fun getCustomFormatId(): String {
        return ad.customFormatId
    }

    override fun getDisplayOpenMeasurement(): NativeCustomFormatAd.DisplayOpenMeasurement {
        return ad.displayOpenMeasurement
    }

    override fun getImage(assetName: String): NativeAd.Image? {
        return ad.getImage(assetName)
    }

    override fun getMediaContent(): MediaContent? {
        return ad.mediaContent
    }

    override fun getText(assetName: String): CharSequence? {
        return ad.getText(assetName)
    }

    override fun performClick(assetName: String?) {
        ad.performClick(assetName)
    }

    /**
     * Impressions and clicks go straight to the GAM ad; nothing here notifies a mediation
     * callback.
     */
    override fun recordImpression() {
        ad.recordImpression()
    }

    override val adType: AdType = AdType.NATIVE_CUSTOM

    override val sdk: SDK = SDK.GAM

    /**
     * Fixed at construction; the loader passes the configuration's ttl as expiry.
     */
    override val ttl: Long = expiry

    // The callback is kept by the loader; setting it only forwards it there.
    override var mediationCallback: MediationCallback?
        get() = null
        set(value) {
            // Reads still return null, even right after a write.
            fn(value)
        }
}
