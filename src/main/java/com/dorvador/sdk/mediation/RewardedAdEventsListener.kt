/*
 * Callbacks a client implements to hear rewarded-ad events; here the reward parameter accepts
 * null.
 */
package com.dorvador.sdk.mediation

abstract class RewardedAdEventsListener {
    abstract fun onAdImpression()
    abstract fun onUserEarnedReward(reward: Reward?)
    abstract fun onVideoClosed()
    abstract fun onVideoComplete()
    abstract fun onVideoStart()
    abstract fun onAdClicked()
}
