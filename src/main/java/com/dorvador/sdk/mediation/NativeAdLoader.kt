package com.dorvador.sdk.mediation

/** [NativeAdLoader] interface for loading a native style ad */
interface NativeAdLoader {
  /** Loads a native style ad. */
  fun loadNativeAd(
    configuration: MediationAdConfiguration,
    callback:
      MediationAdLoadCallback<MediationNativeAd, MediationCallback>
  )
}
