/*
 * Native ad model that exposes its media data through one accessor.
 */
package com.jalvator.ads.adapter.kwai.nativead;

public class NativeAd {
    public NativeMediaData getMediaData() {
        throw new NullPointerException();
    }
}
