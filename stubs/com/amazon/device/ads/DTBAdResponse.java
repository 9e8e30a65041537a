// Stand-in: Amazon Publisher Services (APS) SDK a bid, built from the slot it was asked for: its price point names the slot size.
package com.amazon.device.ads;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DTBAdResponse {
    final String bidId;
    final String pricePoint;

    DTBAdResponse(DTBAdSize size) {
        bidId = "bid-" + size.getSlotUUID();
        pricePoint = "pp" + size.getWidth() + "x" + size.getHeight();
    }

    public Map<String, List<String>> getDefaultDisplayAdsRequestCustomParams() {
        Map<String, List<String>> params = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : getDefaultVideoAdsRequestCustomParams().entrySet()) {
            params.put(e.getKey(), Collections.singletonList(e.getValue()));
        }
        return params;
    }

    public Map<String, String> getDefaultVideoAdsRequestCustomParams() {
        Map<String, String> params = new LinkedHashMap<>();
        // Fixed values built from the slot, where the real SDK takes them from the bid server's
        // answer.
        params.put("amzn_b", bidId);
        params.put("amzn_h", "aax.amazon-adsystem.com");
        params.put("amznslots", pricePoint);
        params.put("amznp", pricePoint);
        return params;
    }
}
