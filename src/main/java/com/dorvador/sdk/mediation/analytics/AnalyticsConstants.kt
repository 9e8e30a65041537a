/*
 * Holds the string keys used for analytics event parameters. They cover ad type, unit and
 * placement ids, ad text, cache state, SDK name and key, lifecycle flags, cache load, and
 * exception message, stack trace and error log. PARAM_SDK and PARAM_SDK_NAME share the value
 * "sdkName", so both write the same key.
 */
package com.dorvador.sdk.mediation.analytics

internal object AnalyticsConstants {
    const val PARAM_AD_TYPE = "adType"
    const val PARAM_AD_UNIT_ID = "adUnitId"
    const val PARAM_PLACEMENT_ID = "placementId"
    const val PARAM_BODY = "body"
    const val PARAM_HEADLINE = "headline"
    const val PARAM_IS_CACHED = "isCached"
    const val PARAM_SDK_NAME = "sdkName"
    const val PARAM_SDK_KEY = "sdkKey"

    const val PARAM_IS_INIT = "isInit"
    const val PARAM_IS_REQUEST = "isRequest"
    const val PARAM_IS_REQUEST_ADAPTER = "isRequestAdapter"
    const val PARAM_IS_ON_SUCCESS = "isOnSuccess"
    const val PARAM_IS_IMPRESSION = "isImpression"
    const val PARAM_IS_CLICK = "isClicked"
    const val PARAM_IS_RESPONSE = "isResponse"

    const val PARAM_CACHE_LOAD = "cl"
    const val PARAM_SDK = "sdkName"

    const val PARAM_EXCEPTION_MESSAGE = "message"
    const val PARAM_EXCEPTION_STACKTRACE = "stackTrace"

    const val PARAM_ERROR_LOG = "errorLog"
}
