// Stand-in: Amazon Publisher Services (APS) SDK interstitial events.
package com.amazon.device.ads;

public interface DTBAdInterstitialListener extends DTBAdListener {
}
