// Stand-in: Google Mobile Ads mediation API: events of a mediated banner ad.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback extends MediationAdCallback {
}
