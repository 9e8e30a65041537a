// Stand-in: AppLovin MAX SDK waterfall of a load: its name, latency and the networks' responses.
package com.applovin.mediation;

import java.util.List;

public class MaxAdWaterfallInfo {
    private final String name;
    private final long latencyMillis;
    private final List<MaxNetworkResponseInfo> networkResponses;

    public MaxAdWaterfallInfo(String name, long latencyMillis, List<MaxNetworkResponseInfo> networkResponses) {
        this.name = name;
        this.latencyMillis = latencyMillis;
        this.networkResponses = networkResponses;
    }

    public String getName() { return name; }

    /**
     * Returns the name here; real MAX gives the A/B test name.
     */
    public String getTestName() { return name; }

    public long getLatencyMillis() { return latencyMillis; }

    public List<MaxNetworkResponseInfo> getNetworkResponses() { return networkResponses; }
}
