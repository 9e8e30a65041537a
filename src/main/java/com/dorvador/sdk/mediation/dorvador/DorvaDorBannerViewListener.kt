/*
 * Two callbacks a banner view uses to report clicks and impressions.
 */
package com.dorvador.sdk.mediation.dorvador

/**
 * Told by a banner view when its ad is shown and when it is clicked.
 */
internal interface DorvaDorBannerViewListener {
    fun onAdClicked()
    fun onAdImpression()
}
