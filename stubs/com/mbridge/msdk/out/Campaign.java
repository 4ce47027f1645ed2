// Stand-in for the Mintegral SDK's native ad data, not the real one: the adapter only keeps it.
package com.mbridge.msdk.out;

public class Campaign {

    Campaign() {
    }
}
