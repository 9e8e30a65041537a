package com.dorvador.sdk.mediation

import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

/**
 * [MediationNativeCustomFormatAd] class to be implemented by adapters handling Native Custom
 * ad events.
 */
interface MediationNativeCustomFormatAd: Ad {

    /** Mediation callback object to be implemented by adapters*/
    var mediationCallback: MediationCallback?

    /**
     * Returns the id of this [MediationNativeCustomFormatAd]'s format.
     */
    fun getCustomFormatId(): String

    /**
     * Returns the property keys used to identify assets in this
     * [MediationNativeCustomFormatAd].
     */
    fun getAvailableAssetNames(): List<String>

    /**
     * Returns the image with name assetName associated with this [MediationNativeCustomFormatAd]
     * ad, or null if none exists.
     */
    fun getImage(assetName: String): NativeAd.Image?

    /**
     * Returns the text with name assetName associated with this [MediationNativeCustomFormatAd]
     * ad, or null if none exists.
     */
    fun getText(assetName: String): CharSequence?

    /**
     * Returns the underlying media portion of the ad's creative. Result may be null.
     */
    fun getMediaContent(): MediaContent?

    /**
     * Returns the display open measurement object.
     */
    fun getDisplayOpenMeasurement(): NativeCustomFormatAd.DisplayOpenMeasurement?

    /**
     * Performs a click on the asset with the given name.
     */
    fun performClick(assetName: String?)

    /**
     * Records an impression for this ad.
     */
    fun recordImpression()

    /**
     * Called when adapter wants to clean up the ad
     */
    override fun destroy()
}
