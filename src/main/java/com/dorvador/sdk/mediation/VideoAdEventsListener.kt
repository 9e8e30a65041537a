/*
 * Video ad event listener in which every callback has an empty default body, so subclasses
 * override only the events they need.
 */
package com.dorvador.sdk.mediation

abstract class VideoAdEventsListener {
    open fun onAdLoaded(){}
    open fun onAdTapped(){}
    open fun onAdClicked(){}
    open fun onAdLoadFailure(adError: AdError){}
    open fun onAdStopped(){}
    open fun onAdPlayed(){}
    open fun onAdPaused(){}
    open fun onVolumeChanged(volumeDelta: Int){}
    open fun onAllAdCompleted(){}
    open fun onContentPauseRequested(){}
    open fun onContentResumeRequested(){}
}
