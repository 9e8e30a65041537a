// Stand-in: Amazon Publisher Services (APS) SDK bid accessors.
package com.amazon.device.ads;

public final class SDKUtilities {
    private SDKUtilities() {}

    public static String getPricePoint(DTBAdResponse response) { return response.pricePoint; }

    public static String getBidInfo(DTBAdResponse response) { return response.bidId; }
}
