// Stand-in for AppLovin MAX's reward object, not the real one: the MAX adapter only names its type.
package com.applovin.mediation;

public interface MaxReward {
}
