// Stand-in: Google Mobile Ads mediation API: a mediation adapter or custom event, created by the SDK by reflection. Formats an
// adapter does not load fail with code 7.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.VersionInfo;
import java.util.List;

public abstract class Adapter {
    public abstract VersionInfo getSDKVersionInfo();

    public abstract VersionInfo getVersionInfo();

    public abstract void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback,
                                    List<MediationConfiguration> mediationConfigurations);

    public void loadBannerAd(MediationBannerAdConfiguration configuration,
                             MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        callback.onFailure(unsupported("banner"));
    }

    public void loadInterstitialAd(MediationInterstitialAdConfiguration configuration,
                                   MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        callback.onFailure(unsupported("interstitial"));
    }

    public void loadNativeAd(MediationNativeAdConfiguration configuration,
                             MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> callback) {
        callback.onFailure(unsupported("native"));
    }

    private AdError unsupported(String format) {
        return new AdError(7, getClass().getSimpleName() + " does not support " + format + " ads.", "com.google.android.gms.ads");
    }
}
