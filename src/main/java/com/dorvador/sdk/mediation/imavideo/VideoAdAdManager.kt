/*
 * Runs IMA video ad breaks over a VideoView. loadAd builds a VAST ad tag from the mediation
 * configuration, wires a VideoView, MediaController and VideoAdAdapter into an ad display
 * container, and asks an AdsLoader for ads, storing the AdsManager when one arrives. showAdManager
 * works only after that load succeeds: it attaches error and event listeners to the stored manager
 * and initialises it, and the LOADED event then starts playback through showAd. Content is paused
 * and resumed around each break through the shared videoPlayer. When all ads finish, the manager
 * is destroyed and loadAd runs again with the same arguments, so loads and shows alternate.
 */
package com.dorvador.sdk.mediation.imavideo

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.VideoView
import com.dorvador.sdk.R
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.VideoAdEventsListener
import com.dorvador.sdk.mediation.analytics.Analytics
import com.dorvador.sdk.mediation.analytics.AnalyticsHelper
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import java.util.Objects

internal class VideoAdAdManager {

    /**
     * Overwritten with the content position each time content is paused for an ad.
     */
    private var savedPosition: Int = 1500
    /**
     * State shared between load and show calls: each loadAd replaces all of these except
     * adsManager, which is set only when the loader delivers a manager.
     */
    private var sdkFactory: ImaSdkFactory? = null
    private var adsLoader: AdsLoader? = null
    private var adsManager: AdsManager? = null
    private var videoAdPlayerAdapter: VideoAdAdapter? = null
    private var videoPlayer: VideoView? = null
    private var mediaControllerSdk: MediaController? = null

    /**
     * Uses the caller's controller when one is given, and otherwise creates one for the context;
     * loadAd then anchors it to videoPlayer.
     */
    private fun checkMediaControllerExists(context: Context, mediaController: MediaController?) {
        if (mediaController == null) {
            mediaControllerSdk = MediaController(context)
        } else {
            mediaControllerSdk = mediaController
        }
    }

    /**
     * With no VideoView given, one is created to fill the container and added to it; loadAd runs
     * again after every break, so the view created by the previous load is removed first.
     */
    private fun checkVideoViewExists(videoView: VideoView?, viewGroup: ViewGroup) {
        if (videoView == null) {
            val previous = videoPlayer
            // The parent and id checks leave in place a previous view that was moved to another
            // container or carries another id.
            if (previous != null && previous.parent === viewGroup && previous.id == R.id.videoView) {
                viewGroup.removeView(previous)
            }
            videoPlayer = VideoView(viewGroup.context)
            with(checkNotNull(videoPlayer)) {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                id = R.id.videoView
            }
            viewGroup.addView(videoPlayer)
        } else {
            videoPlayer = videoView
        }
    }

    /**
     * Records where content stopped, then stops playback and detaches the controller while the ad
     * plays; the !! throws if loadAd never set a player.
     */
    private fun pauseContentForAds() {
        savedPosition = videoPlayer?.currentPosition!!
        videoPlayer?.stopPlayback()
        videoPlayer?.setMediaController(null)
    }

    private fun requestAds(adTagUrl: String) {
        val request = sdkFactory!!.createAdsRequest()
        request.adTagUrl = adTagUrl
        // Reports content progress to IMA. Until the player has a positive duration, it answers
        // VIDEO_TIME_NOT_READY; at 12000 ms into a 60000 ms video, it returns an update of (12000,
        // 60000).
        request.setContentProgressProvider {
            val duration = videoPlayer?.duration!!
            if (duration <= 0) {
                VideoProgressUpdate.VIDEO_TIME_NOT_READY
            } else {
                val position = videoPlayer?.currentPosition!!
                VideoProgressUpdate(
                    position.toLong(),
                    videoPlayer?.duration!!.toLong()
                )
            }
        }
        // Results arrive asynchronously through the error and loaded listeners that loadAd adds
        // after this call.
        adsLoader!!.requestAds(request)
    }

    /**
     * Only registers a completion hook so IMA is told when content ends; it does not restart the
     * video.
     */
    private fun resumeContent() {
        videoPlayer?.setOnCompletionListener { _: MediaPlayer ->
            videoAdPlayerAdapter?.notifyImaOnContentCompleted()
        }
    }

    /**
     * Prepares one ad request whose fields showAdManager and the event callbacks read later;
     * ALL_ADS_COMPLETED calls this again with the same arguments.
     */
    fun loadAd(
        context: Context,
        descriptionUrl: String,
        viewGroup: ViewGroup,
        videoView: VideoView?,
        mediaController: MediaController?,
        audioManager: AudioManager,
        analytics: Analytics,
        analyticsHelper: AnalyticsHelper,
        configuration: MediationAdConfiguration,
        adEventlistener: VideoAdEventsListener
    ) {
        // Only the first entry of adSize sets the size; if adSize is null, both dimensions are
        // written as the text null.
        val videoAdUrl =
            "https://pubads.g.doubleclick.net/gampad/ads?iu=" +
                    "${configuration.adUnitId}/${configuration.adSlot}&description_url=$descriptionUrl&tfcd=0&npa=0&sz=" +
                    "${configuration.adSize?.first()?.width}x${configuration.adSize?.first()?.height}&min_ad_duration=${configuration.minAdDuration}&max_ad_duration=${configuration.maxAdDuration}&" +
                    "gdfp_req=1&output=vast&env=vp&unviewed_position_start=1&impl=s&correlator="

        // The view and controller must exist before the adapter is built, because the adapter
        // takes both as non-null values.
        checkVideoViewExists(videoView, viewGroup)
        checkMediaControllerExists(context, mediaController)
        mediaControllerSdk?.setAnchorView(videoPlayer!!)
        videoPlayer?.setMediaController(mediaControllerSdk!!)
        val videoAdAdapter = VideoAdAdapter(
            videoPlayer!!,
            audioManager,
            mediaControllerSdk!!,
            adEventlistener
        )
        videoAdPlayerAdapter = videoAdAdapter
        // The factory is a shared instance, but every load creates a new settings object and a new
        // loader.
        sdkFactory = ImaSdkFactory.getInstance()
        val adDisplayContainer: AdDisplayContainer =
            ImaSdkFactory.createAdDisplayContainer(viewGroup, videoAdAdapter)

        val settings: ImaSdkSettings = sdkFactory!!.createImaSdkSettings()
        adsLoader = sdkFactory?.createAdsLoader(context, settings, adDisplayContainer)
        requestAds(videoAdUrl)

        adsLoader!!.addAdErrorListener { adErrorEvent ->
            // The last load's ads manager may be another placement's: a failed load leaves none.
            adsManager = null
            adEventlistener.onAdLoadFailure(
                AdError(
                    3,
                    adErrorEvent.error.message
                )
            )
            // With no ad to play, the completion hook is still set so content can report its end
            // to IMA.
            resumeContent()
        }
        // showAdManager reads this field; calling it before this listener fires reports failure
        // instead of showing an ad.
        adsLoader!!.addAdsLoadedListener { adsManagerLoadedEvent ->
            adsManager = adsManagerLoadedEvent.adsManager
        }
    }

    /**
     * Reached from the LOADED event after init; throws if no manager is stored.
     */
    fun showAd() {
        adsManager!!.start()
    }

    fun showAdManager(
        context: Context,
        descriptionUrl: String,
        viewGroup: ViewGroup,
        videoView: VideoView?,
        mediaController: MediaController?,
        audioManager: AudioManager,
        analytics: Analytics,
        analyticsHelper: AnalyticsHelper,
        configuration: MediationAdConfiguration,
        adEventlistener: VideoAdEventsListener
    ) {
        // The controller shown on pause and tap is the one passed here, which replaces the one
        // loadAd chose.
        mediaControllerSdk = mediaController
        // A null manager means the load has not finished or has failed, so code 2 is reported and
        // no listeners are attached.
        if (adsManager == null) {
            adEventlistener.onAdLoadFailure(AdError(2, "No ad Object loaded!"))
            return
        }

        adsManager!!.addAdErrorListener { adErrorEvent ->
            adEventlistener.onAdLoadFailure(
                AdError(
                    3,
                    adErrorEvent.error.message
                )
            )
            // A playback error drops the current break after the failure is passed on.
            adsManager!!.discardAdBreak()
        }

        adsManager!!.addAdEventListener { adEvent ->
            if (adEvent.type != AdEvent.AdEventType.AD_PROGRESS) {
                Objects.toString(adEvent.type)
            }
            // LOADED starts the ads, the pause and resume requests hand the screen between content
            // and ad, and ALL_ADS_COMPLETED releases everything and starts the next load.
            when (adEvent.type) {
                AdEvent.AdEventType.LOADED -> {
                    adEventlistener.onAdLoaded()
                    showAd()
                }

                AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                    pauseContentForAds()
                    adEventlistener.onContentPauseRequested()
                }

                AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                    resumeContent()
                    adEventlistener.onContentResumeRequested()
                }

                AdEvent.AdEventType.PAUSED -> {
                    // MediaController.show takes a timeout in milliseconds, so the controls stay
                    // up for 2000 ms.
                    mediaControllerSdk?.show(2000)
                }

                AdEvent.AdEventType.RESUMED -> {
                    mediaControllerSdk?.hide()
                }

                AdEvent.AdEventType.TAPPED -> {
                    mediaControllerSdk?.show(2000)
                    adEventlistener.onAdTapped()
                }

                AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                    // The manager is destroyed and cleared before loadAd, so a reload that fails
                    // leaves no old manager for showAdManager to use.
                    adsManager!!.destroy()
                    adsManager = null
                    videoAdPlayerAdapter?.release()
                    adEventlistener.onAllAdCompleted()
                    // Start loading the next ad once this break is over
                    loadAd(
                        context,
                        descriptionUrl,
                        viewGroup,
                        videoView,
                        mediaController,
                        audioManager,
                        analytics,
                        analyticsHelper,
                        configuration,
                        adEventlistener
                    )
                }
                AdEvent.AdEventType.CLICKED -> {
                    adEventlistener.onAdClicked()
                }

                AdEvent.AdEventType.AD_BREAK_FETCH_ERROR -> {
                    // This break will not play, so the content side is prepared to continue.
                    resumeContent()
                    adEventlistener.onAdLoadFailure(
                        AdError(4, "AD_BREAK_FETCH_ERROR")
                    )
                }

                else -> {}
            }
        }
        val adsRenderingSettings: AdsRenderingSettings =
            ImaSdkFactory.getInstance().createAdsRenderingSettings()
        // Preloading lets the SDK buffer ads ahead of time; init starts the manager, which leads
        // to the LOADED event handled above.
        adsRenderingSettings.enablePreloading = true
        adsManager!!.init(adsRenderingSettings)
    }
}
