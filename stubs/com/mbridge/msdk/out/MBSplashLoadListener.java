// Stand-in for the Mintegral SDK's splash load listener, not the real one: the callbacks the adapter implements.
package com.mbridge.msdk.out;

public interface MBSplashLoadListener {

    void onLoadFailed(MBridgeIds ids, String msg, int reqType);

    void onLoadSuccessed(MBridgeIds ids, int reqType);

    void isSupportZoomOut(MBridgeIds ids, boolean isSupport);
}
