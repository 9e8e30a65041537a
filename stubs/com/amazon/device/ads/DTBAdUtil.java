// Stand-in: Amazon Publisher Services (APS) SDK turns a bid into Google Ad Manager targeting.
package com.amazon.device.ads;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import java.util.List;
import java.util.Map;

public final class DTBAdUtil {
    private DTBAdUtil() {}

    public static AdManagerAdRequest.Builder createAdManagerAdRequestBuilder(DTBAdResponse response) {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        for (Map.Entry<String, List<String>> e : response.getDefaultDisplayAdsRequestCustomParams().entrySet()) {
            builder.addCustomTargeting(e.getKey(), e.getValue());
        }
        return builder;
    }
}
