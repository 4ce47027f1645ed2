// Stand-in for AppLovin MAX's revenue listener, not the real one: called once per impression.
package com.applovin.mediation;

public interface MaxAdRevenueListener {

    void onAdRevenuePaid(MaxAd ad);
}
