package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.imavideo.VideoAdAdManager

/**
 * Creates a new video ads manager on every call; Instance is the shared factory.
 */
private class VideoAdManagerFactory : () -> AdsManager {

    override fun invoke(): AdsManager = VideoAdAdManager()

    companion object {
        val Instance: VideoAdManagerFactory = VideoAdManagerFactory()
    }
}
