/*
 * Binds one MediationAdListener and one AdListenersWrapper of per-format listeners into a loader
 * that can be reused across requests. Each load first registers the wrapper for the request
 * through DorvaDor and only then starts the load. Builder requires the MediationAdListener; the
 * per-format listeners are optional slots in the wrapper.
 */
package com.dorvador.sdk.mediation

class DorvaDorAdLoader private constructor(
    private val adsEventListener: MediationAdListener,
    private val adsListenersWrapper: AdListenersWrapper
) {

    /**
     * Listeners are registered before the load starts. Both calls do nothing if DorvaDor has not
     * been initialized.
     */
    fun loadAd(adRequest: AdRequestConfiguration) {
        DorvaDor.setListeners(adRequest, adsListenersWrapper)
        DorvaDor.loadAd(adRequest, adsEventListener)
    }

    internal fun loadAdForCustomEvent(adRequest: AdRequestConfiguration) {
        DorvaDor.setListeners(adRequest, adsListenersWrapper)
        DorvaDor.loadAdForCustomEvent(adRequest, adsEventListener)
    }

    class Builder(
        private var listener: MediationAdListener? = null
    ) {
        /**
         * One wrapper per builder, created on first use. build() hands over this same instance, so
         * later with* calls on the builder also change loaders already built from it.
         */
        private val adsListenersWrapper: AdListenersWrapper by lazy {
            AdListenersWrapper()
        }

        /**
         * Throws IllegalArgumentException when no MediationAdListener was given, either in the
         * constructor or through withAdsListener.
         */
        fun build(): DorvaDorAdLoader {
            val localListener = listener
            if (localListener != null) {
                return DorvaDorAdLoader(localListener, adsListenersWrapper)
            }
            throw IllegalArgumentException("Ads events listener should be set")
        }

        /**
         * Each with* listener setter fills one slot in the shared wrapper and returns the builder
         * for chaining.
         */
        fun withAdsEventsListener(listener: AdEventsListener): Builder {
            adsListenersWrapper.adsEventsListener = listener
            return this
        }

        fun withAdsListener(listener: MediationAdListener): Builder {
            this.listener = listener
            return this
        }

        fun withAppOpenAdEventsListener(listener: AppOpenAdEventsListener): Builder {
            adsListenersWrapper.appOpenAdEventsListener = listener
            return this
        }

        fun withInterstitialAdEventsListener(listener: InterstitialAdEventsListener): Builder {
            adsListenersWrapper.interstitialAdEventsListener = listener
            return this
        }

        fun withRewardedAdEventsListener(listener: RewardedAdEventsListener): Builder {
            adsListenersWrapper.rewardedAdEventsListener = listener
            return this
        }
    }

    companion object {
        fun builder(): Builder {
            return Builder()
        }
    }
}
