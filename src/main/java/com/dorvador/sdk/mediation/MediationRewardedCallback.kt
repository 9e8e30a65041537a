package com.dorvador.sdk.mediation

/**
 * [MediationCallback] interface adapter should use to capture rewarded ad events
 */
interface MediationRewardedCallback : MediationCallback {
    /**
     * Called when video starts.
     *
     * <p>This method must be called when a video ad begins playing.
     */
    fun onVideoStart()

    /**
     * Called when the video has completed playing.
     */
    fun onVideoComplete()

    /** Called when the ad is closed. */
    fun onVideoClosed()

    /**
     * Called when the user has earned a reward.
     *
     * @param reward The reward earned by the user.
     */
    fun onUserEarnedReward(reward: Reward)
}
