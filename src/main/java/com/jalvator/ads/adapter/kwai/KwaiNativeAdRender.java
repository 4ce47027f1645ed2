/*
 * Native ad renderer bound to NativeAd as the type parameter of AdNativeRender, with one public
 * render method.
 */
package com.jalvator.ads.adapter.kwai;

import com.jalvator.ads.adapter.kwai.nativead.NativeAd;
import com.jalvator.ads.optActualAd.nativeadrender.AdNativeRender;

public class KwaiNativeAdRender extends AdNativeRender<NativeAd> {

    public void render() {
        throw new NullPointerException();
    }
}
