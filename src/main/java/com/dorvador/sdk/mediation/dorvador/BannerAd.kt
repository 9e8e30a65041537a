/*
 * Banner creative holding HTML markup plus its width and height.
 */
package com.dorvador.sdk.mediation.dorvador

data class BannerAd(
    val htmlContent: String,
    val width: Int,
    val height: Int
)
