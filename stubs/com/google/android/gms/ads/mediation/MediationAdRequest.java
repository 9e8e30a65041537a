// Stand-in: Google Mobile Ads request as a mediated network sees it. The callers read nothing from it.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
