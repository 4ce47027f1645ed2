/*
 * Holds a standard or bid native handler and releases it at most once. release() calls release()
 * or bidRelease() on the matching handler and then nulls the field, so repeat calls do nothing.
 */
package com.jalvator.ads.adapter.mintegral;

import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.MBNativeHandler;

public class MintegralNative {
    private MBNativeHandler handler;
    private MBBidNativeHandler bidHandler;

    public MintegralNative(MBNativeHandler handler) {
        this.handler = handler;
    }

    public MintegralNative(MBBidNativeHandler bidHandler) {
        this.bidHandler = bidHandler;
    }

    public void release() {
        if (handler != null) {
            handler.release();
            handler = null;
        }
        if (bidHandler != null) {
            bidHandler.bidRelease();
            bidHandler = null;
        }
    }
}
