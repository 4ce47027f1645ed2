// Stand-in for the InMobi SDK (com.inmobi.ads, com.inmobi.sdk), not the real SDK: written from the
// calls the InMobi adapter in com.jalvator.ads makes.
package com.inmobi.sdk;

public interface SdkInitializationListener {

    /** error is null on success. */
    void onInitializationComplete(Error error);
}
