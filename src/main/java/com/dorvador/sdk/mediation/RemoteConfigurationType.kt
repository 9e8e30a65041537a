/*
 * Names where remote configuration comes from; Firebase is the only option.
 */
package com.dorvador.sdk.mediation

/**
 * Source of the remote configuration.
 */
enum class RemoteConfigurationType {
    FIREBASE
}
