// Stand-in for the AppLovin SDK's configuration object, not the real one: the MAX adapter only
// receives it from the init callback.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {

    AppLovinSdkConfiguration() {
    }
}
