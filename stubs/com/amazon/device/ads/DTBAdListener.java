// Stand-in: Amazon Publisher Services (APS) SDK events of a rendered ad.
package com.amazon.device.ads;

import android.view.View;

public interface DTBAdListener {
    void onAdLoaded(View view);
    void onAdFailed(View view);
    void onAdOpen(View view);
    void onAdClosed(View view);
    void onAdLeftApplication(View view);
    void onAdClicked(View view);
    void onImpressionFired(View view);
}
