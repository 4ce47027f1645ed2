// Stand-in for the Mintegral SDK's splash show listener, not the real one: the callbacks the adapter implements.
package com.mbridge.msdk.out;

public interface MBSplashShowListener {

    void onShowFailed(MBridgeIds ids, String msg);

    void onShowSuccessed(MBridgeIds ids);

    void onDismiss(MBridgeIds ids, int reason);

    void onAdTick(MBridgeIds ids, long millisUntilFinished);

    void onAdClicked(MBridgeIds ids);

    void onZoomOutPlayStart(MBridgeIds ids);

    void onZoomOutPlayFinish(MBridgeIds ids);
}
