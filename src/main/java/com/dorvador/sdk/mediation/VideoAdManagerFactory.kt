/*
 * A factory usable only in this file, whose shared Instance builds a new VideoAdAdManager on every
 * invocation.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.imavideo.VideoAdAdManager

private class VideoAdManagerFactory : () -> VideoAdAdManager {

    override fun invoke(): VideoAdAdManager = VideoAdAdManager()

    companion object {
        val Instance: VideoAdManagerFactory = VideoAdManagerFactory()
    }
}
