/*
 * Carries the reward amount delivered through the onUserEarnedReward callbacks.
 */
package com.dorvador.sdk.mediation

data class Reward (
    val amount: Int
    )
