package com.dorvador.sdk.mediation.dorvador.view

/**
 * Only imageUrl is read by DorvaDorMediaView; width and height go unused there.
 */
data class MediaContent(
    val width: Int? = null,
    val height: Int? = null,
    val imageUrl: String?
)
