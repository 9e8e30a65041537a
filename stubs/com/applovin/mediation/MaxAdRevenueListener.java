// Stand-in: AppLovin MAX SDK revenue listener.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
