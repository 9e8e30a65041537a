/*
 * Converts a configuration's targeting map and publisher-provided ID into an Ad Manager request.
 * String values become single-value custom targeting, and non-empty lists become multi-value
 * targeting with non-String elements dropped. Values of other types are ignored.
 */
package com.dorvador.sdk.mediation.gam

import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.getAdRequestAsMap
import com.google.android.gms.ads.admanager.AdManagerAdRequest

internal fun MediationAdConfiguration.getAdRequest(adTargeting: Map<String, String>?): AdManagerAdRequest {
    val builder = AdManagerAdRequest.Builder()
    val adRequestMap = getAdRequestAsMap(adTargeting)
    adRequestMap.forEach {
        val value = it.value
        if (value is String) {
            builder.addCustomTargeting(it.key, value)
        } else if (value is List<*>) {
            if (value.isNotEmpty()) {
                // For example, ["a", 1, "b"] yields ["a", "b"].
                val keyList = value.mapNotNull { it as? String }
                builder.addCustomTargeting(it.key, keyList)
            }
        }

    }
    publisherProvidedId?.let {
        builder.setPublisherProvidedId(it)
    }
    return builder.build()
}
