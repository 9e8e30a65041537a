/*
 * Turns an Amazon bid response into an eCPM by matching its price point against the configured
 * patterns.
 */
@file:JvmName("AmazonAdapterKt")

package com.dorvador.sdk.mediation.amazon

import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.SDKUtilities

fun MediationAdConfiguration.getECPMFromPricePoints(response: DTBAdResponse): Double {
    var eCpm = 0.0
    // The first entry whose regex matches anywhere in the price point wins (find, not a full
    // match); with null pricePoints or no match the result stays 0.0.
    pricePoints?.find { Regex(it.pricePoints).find(SDKUtilities.getPricePoint(response)) != null }
        ?.let { eCpm = it.eCpm }
    return eCpm
}
