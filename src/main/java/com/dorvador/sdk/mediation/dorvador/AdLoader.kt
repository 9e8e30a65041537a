/*
 * Contract for loading an ad of a given type, reporting through AdListener, and firing tracker
 * URLs.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration

interface AdLoader {
    fun loadAd(configuration: MediationAdConfiguration,context: Context,adType: AdType,listener: AdListener)
    fun recordTrackers(url:String)

}
