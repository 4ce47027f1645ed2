// Stand-in for AppLovin MAX's banner listener, not the real one: the callbacks the MAX banner adapter
// implements.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {

    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
