// Stand-in: Google Mobile Ads request. The real SDK is not served; this holds no targeting.
package com.google.android.gms.ads;

public class AdRequest {

    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
