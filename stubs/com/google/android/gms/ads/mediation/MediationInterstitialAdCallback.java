// Stand-in: Google Mobile Ads mediation API: events of a mediated interstitial ad.
package com.google.android.gms.ads.mediation;

public interface MediationInterstitialAdCallback extends MediationAdCallback {
}
