/*
 * Assigns codes 1 to 6 to SDK error kinds, from missing config to internal errors.
 */
package com.dorvador.sdk.mediation.analytics

object ErrorConstants {

    const val PARAM_CONFIG_NOT_FOUND = 1

    const val PARAM_PLACEMENT_NOT_FOUND = 2

    const val PARAM_NO_FILL = 3

    const val PARAM_UNABLE_TO_CACHE_RESPONSE = 4

    const val PARAM_TTL_EXPIRED = 5

    const val PARAM_INTERNAL_SDK_ERROR = 6

}
