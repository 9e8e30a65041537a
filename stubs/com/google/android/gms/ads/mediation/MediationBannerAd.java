// Stand-in: Google Mobile Ads mediation API: a mediated banner, shown through its view.
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
