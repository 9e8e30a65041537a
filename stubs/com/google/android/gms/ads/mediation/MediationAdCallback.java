// Stand-in: Google Mobile Ads mediation API: events a mediated ad reports to the SDK.
package com.google.android.gms.ads.mediation;

public interface MediationAdCallback {
    void reportAdImpression();

    void reportAdClicked();
}
