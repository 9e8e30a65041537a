// Stand-in: Amazon Publisher Services (APS) SDK bid request: slots that all have a slot id get a bid on the main thread; otherwise it fails.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) { this.sizes = sizes; }

    public void loadAd(DTBAdCallback callback) {
        // Nothing goes over the network, unlike the real SDK; the outcome is decided here.
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean valid = sizes.length > 0;
            for (DTBAdSize size : sizes) {
                if (size.getSlotUUID() == null || size.getSlotUUID().isEmpty()) valid = false;
            }
            if (valid) {
                callback.onSuccess(new DTBAdResponse(sizes[0]));
            } else {
                callback.onFailure(new AdError("No bid: slot id missing"));
            }
        });
    }
}
