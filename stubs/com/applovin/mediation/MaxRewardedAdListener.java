// Stand-in for AppLovin MAX's rewarded listener, not the real one: the callbacks the MAX rewarded
// adapter implements.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {

    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
