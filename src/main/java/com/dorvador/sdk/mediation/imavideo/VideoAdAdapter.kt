/*
 * Bridges IMA to a VideoView. IMA calls loadAd, playAd, pauseAd and stopAd, and the adapter drives
 * the view, then tells IMA's callbacks and the app's listener. A saved position links pauseAd to
 * the next playAd, which resumes instead of starting over. release hands the content's
 * MediaController back.
 */
package com.dorvador.sdk.mediation.imavideo

import android.media.AudioManager
import android.net.Uri
import android.widget.MediaController
import android.widget.VideoView
import com.dorvador.sdk.mediation.VideoAdEventsListener
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Plays IMA's ads in the app's VideoView: IMA drives it through [VideoAdPlayer], and it reports
 * playback back to IMA's callbacks and to the app's [VideoAdEventsListener].
 */
class VideoAdAdapter(
    private val videoView: VideoView,
    private val audioManager: AudioManager,
    private val mediaController: MediaController,
    private val adEventsListener: VideoAdEventsListener
) : VideoAdPlayer {

    // A callback may remove itself while the others are told, so the loops go over a snapshot.
    private val callbacks = CopyOnWriteArrayList<VideoAdPlayer.VideoAdPlayerCallback>()
    private var loadedMediaInfo: AdMediaInfo? = null
    /**
     * Milliseconds into the ad at the last pause; above 0 means the next playAd is a resume.
     */
    private var savedAdPosition = 0
    /**
     * Stays 0 until the media is prepared, and getAdProgress reads 0 as not ready.
     */
    private var adDuration = 0

    override fun addCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
        callbacks.add(callback)
    }

    override fun removeCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
        callbacks.remove(callback)
    }

    override fun loadAd(adMediaInfo: AdMediaInfo, adPodInfo: AdPodInfo) {
        loadedMediaInfo = adMediaInfo
    }

    override fun playAd(adMediaInfo: AdMediaInfo) {
        // The ad plays without the content's controls; a paused ad resumes where it stopped.
        videoView.setMediaController(null)
        videoView.setVideoURI(Uri.parse(adMediaInfo.url))
        // Set on every playAd, replacing the previous ad's listeners, since the view holds one of
        // each. If pauseAd saved 12000, the new player seeks to 12000 before starting.
        videoView.setOnPreparedListener { player ->
            adDuration = player.duration
            if (savedAdPosition > 0) player.seekTo(savedAdPosition)
            player.start()
        }
        videoView.setOnCompletionListener {
            // Cleared so the next ad starts at 0 and reports onPlay.
            savedAdPosition = 0
            callbacks.forEach { it.onEnded(adMediaInfo) }
        }
        videoView.setOnErrorListener { _, _, _ ->
            callbacks.forEach { it.onError(adMediaInfo) }
            // Returning true marks the error as handled, so VideoView shows no dialog and does not
            // call the completion listener.
            true
        }
        // A pause at exactly position 0 counts as a fresh play.
        if (savedAdPosition > 0) {
            callbacks.forEach { it.onResume(adMediaInfo) }
        } else {
            callbacks.forEach { it.onPlay(adMediaInfo) }
        }
        videoView.start()
        adEventsListener.onAdPlayed()
    }

    override fun pauseAd(adMediaInfo: AdMediaInfo) {
        savedAdPosition = videoView.currentPosition
        videoView.pause()
        callbacks.forEach { it.onPause(adMediaInfo) }
        adEventsListener.onAdPaused()
    }

    override fun stopAd(adMediaInfo: AdMediaInfo) {
        // IMA's callbacks get no event here, only the app's listener.
        savedAdPosition = 0
        videoView.stopPlayback()
        adEventsListener.onAdStopped()
    }

    override fun release() {
        // The content gets its controls back once the ads are done.
        loadedMediaInfo = null
        videoView.setMediaController(mediaController)
    }

    override fun getAdProgress(): VideoProgressUpdate =
        if (adDuration <= 0) VideoProgressUpdate.VIDEO_TIME_NOT_READY
        else VideoProgressUpdate(videoView.currentPosition.toLong(), adDuration.toLong())

    override fun getVolume(): Int {
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Scaled to 0–100 with integer division, so volume 7 of max 15 gives 46; a max of 0
        // returns 0 instead of dividing.
        return if (max <= 0) 0 else audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max
    }

    /**
     * Tells IMA the content has finished, so post-roll ads can play.
     */
    fun notifyImaOnContentCompleted() {
        callbacks.forEach { it.onContentComplete() }
    }
}
