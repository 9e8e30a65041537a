/*
 * Forwards mediation rewarded-ad callbacks to a client RewardedAdEventsListener, then runs the
 * matching internal hook for clicks, impressions and closes.
 */
package com.dorvador.sdk.mediation

internal class RewardedAdListenerReceiver(
    private val listener: RewardedAdEventsListener,
    private val onAdClicked: () -> Unit,
    private val onAdImpression: () -> Unit,
    private val onAdClosed: () -> Unit
    ) : MediationRewardedCallback {
    /**
     * In each method that has a hook, the client listener is told first and the hook runs after
     * it.
     */
    override fun onAdClicked() {
        listener.onAdClicked()
        onAdClicked.invoke()
    }

    override fun onAdImpression() {
        listener.onAdImpression()
        onAdImpression.invoke()
    }

    /**
     * Reward, complete and start events have no internal hook and reach only the listener.
     */
    override fun onUserEarnedReward(reward: Reward) {
        listener.onUserEarnedReward(reward)
    }

    /**
     * A video close triggers the onAdClosed hook.
     */
    override fun onVideoClosed() {
        listener.onVideoClosed()
        onAdClosed.invoke()
    }

    override fun onVideoComplete() {
        listener.onVideoComplete()
    }

    override fun onVideoStart() {
        listener.onVideoStart()
    }

}
