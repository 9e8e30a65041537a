/*
 * Singleton entry point of the SDK, which owns one DorvaDorMediationManager. initializeSdk creates
 * the manager and an AdConfigurationProvider the first time it runs, and both share the lazily
 * built Firebase remote configuration. Every load, show and listener call is forwarded to the
 * manager through a null-safe call. Before initializeSdk has run, those calls are dropped with no
 * callback, so initialization has to come first. The custom-adapter flag is kept here and pushed
 * to the manager both when it is set and on every initialization.
 */
package com.dorvador.sdk.mediation

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.VideoView

object DorvaDor {

    /**
     * Built on first access, which happens inside initializeSdk's first run; the provider and the
     * manager then use the same instance.
     */
    private val remoteConfiguration: RemoteConfiguration by lazy {
        RemoteConfigurationFactory.createRemoteConfigurationProvider(RemoteConfigurationType.FIREBASE)
    }

    /**
     * Stays null until initializeSdk runs and is never cleared afterwards.
     */
    private var dorvaDorMediationManager: DorvaDorMediationManager? = null
    /**
     * Assigned only in the same branch that creates the manager, so the two are set together.
     */
    private lateinit var adConfigurationProvider: AdConfigurationProvider

    internal fun loadAd(adRequest: AdRequestConfiguration, listener: MediationAdListener) {
        dorvaDorMediationManager?.loadAd(adRequest, adsEventListener = listener)
    }

    internal fun loadAdForCustomEvent(adRequest: AdRequestConfiguration, listener: MediationAdListener) {
        dorvaDorMediationManager?.loadAdForCustomEvent(adRequest, adsEventListener = listener)
    }

    /**
     * Later calls keep the existing manager and provider and only re-run the manager's
     * initializeSdk. The application context is passed instead of the given one, so an Activity
     * passed in is not held by this long-lived object.
     */
    fun initializeSdk(context: Context, listener: InitializationListener? = null) {
        if (dorvaDorMediationManager == null) {
            adConfigurationProvider = AdConfigurationProviderImpl(remoteConfiguration, context.applicationContext)
            dorvaDorMediationManager =
                DorvaDorMediationManager(
                    context.applicationContext,
                    remoteConfigurationProvider = remoteConfiguration,
                    adConfigurationProvider
                )
        }
        // Passes the current flag, so a setFromCustomAdapter call made before initialization still
        // reaches the manager here.
        dorvaDorMediationManager?.initializeSdk(context.applicationContext, listener, fromCustomAdapter)
    }

    private var appOpenAd: MediationAppOpenAd? = null

    /**
     * Only ever set to true; nothing in this object resets it.
     */
    private var fromCustomAdapter = false

    /**
     * Returns null before initialization instead of letting the lateinit read throw.
     */
    internal fun getAdConfigurationProvider(): AdConfigurationProvider? =
        if (::adConfigurationProvider.isInitialized) adConfigurationProvider else null

    @Deprecated(
        message = "This call has been depreciated. Checkout new Implementation from https://docs.mediation-sdk.example/",
        replaceWith = ReplaceWith(""),
        level = DeprecationLevel.WARNING
    )
    fun loadAppOpenAd(
        activity: Activity,
        configuration: AdRequestConfiguration,
        listener: AppOpenAdEventsListener
    ) {
        dorvaDorMediationManager?.loadAppOpenAd(activity,configuration, listener)
    }

    fun loadVideoAd(
        context: Context,
        descriptionUrl: String,
        viewGroup: ViewGroup,
        videoView: VideoView?,
        mediaController: MediaController?,
        audioManager: AudioManager,
        configuration: AdRequestConfiguration,
        adEventlistener: VideoAdEventsListener
    ) {
        dorvaDorMediationManager?.loadVideoAd(
            context,
            descriptionUrl,
            viewGroup,
            videoView,
            mediaController,
            audioManager,
            configuration,
            adEventlistener
        )
    }

    /**
     * If the manager already exists it is updated at once; otherwise the flag is applied by the
     * next initializeSdk.
     */
    fun setFromCustomAdapter() {
        fromCustomAdapter = true
        dorvaDorMediationManager?.fromCustomAdapter = fromCustomAdapter
    }

    /**
     * Registers the per-format listeners for a request; DorvaDorAdLoader calls this just before
     * each load.
     */
    internal fun setListeners(adRequest: AdRequestConfiguration, adsListenersWrapper: AdListenersWrapper) {
        dorvaDorMediationManager?.setListener(adRequest, adsListenersWrapper)
    }

    internal fun cacheAd(adRequest: AdRequestConfiguration, listener: AdsCacheEventListener) {
        // No-op.
    }

    @Deprecated(
        message = "This call has been depreciated. Checkout new Implementation from https://docs.mediation-sdk.example/",
        replaceWith = ReplaceWith(""),
        level = DeprecationLevel.WARNING
    )
    fun showAdIfAvailable(
        activity: Activity,
        configuration: AdRequestConfiguration,
        listener: AppOpenAdEventsListener
    ) {
        dorvaDorMediationManager?.showAdIfAvailable(activity, configuration, listener)
    }

    /**
     * Forwards every argument unchanged; nothing happens if the SDK is not initialized.
     */
    fun showVideoAdIfAvailable(
        context: Context,
        descriptionUrl: String,
        viewGroup: ViewGroup,
        videoView: VideoView?,
        mediaController: MediaController?,
        audioManager: AudioManager,
        configuration: AdRequestConfiguration,
        adEventlistener: VideoAdEventsListener
    ) {
        dorvaDorMediationManager?.showVideoAdIfAvailable(
            context,
            descriptionUrl,
            viewGroup,
            videoView,
            mediaController,
            audioManager,
            configuration,
            adEventlistener
        )
    }
}
