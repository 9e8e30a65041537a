// Stand-in: Amazon Publisher Services (APS) SDK banner events.
package com.amazon.device.ads;

public interface DTBAdBannerListener extends DTBAdListener {
}
