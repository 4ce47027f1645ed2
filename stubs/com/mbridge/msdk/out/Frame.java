// Stand-in for the Mintegral SDK's native frame data, not the real one: the adapter only names its type.
package com.mbridge.msdk.out;

public class Frame {

    private Frame() {
    }
}
