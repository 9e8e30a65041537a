// Stand-in: Google Mobile Ads mediation API: a mediated interstitial.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationInterstitialAd {
    void showAd(Context context);
}
