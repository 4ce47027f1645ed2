// Stand-in for Meta Audience Network (com.facebook.ads), not the real SDK: written from the calls
// the Facebook adapter in com.jalvator.ads makes.
package com.facebook.ads;

/**
 * Rewarded video events, with the server-side reward check.
 */
public interface S2SRewardedVideoAdListener extends AdListener {

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();

    void onRewardServerSuccess();

    void onRewardServerFailed();
}
