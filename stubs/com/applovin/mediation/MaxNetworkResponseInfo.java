// Stand-in: AppLovin MAX SDK response of one network in a waterfall.
package com.applovin.mediation;

public class MaxNetworkResponseInfo {
    private final MaxError error;

    public MaxNetworkResponseInfo(MaxError error) {
        this.error = error;
    }

    public MaxError getError() { return error; }
}
