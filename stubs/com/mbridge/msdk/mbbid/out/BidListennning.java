// Stand-in for the Mintegral SDK's bid listener, not the real one (the name is the SDK's own spelling).
package com.mbridge.msdk.mbbid.out;

public interface BidListennning {

    void onFailed(String msg);

    void onSuccessed(BidResponsed bidResponsed);
}
