// Stand-in for the Mintegral SDK's constants, not the real one: the ones the Mintegral adapter reads.
package com.mbridge.msdk;

public final class MBridgeConstans {

    /**
     * Stand-in only: the message a load gets when the network has no ad for the unit.
     */
    public static final String NO_FILL = "EXCEPTION_RETURN_EMPTY";

    /**
     * What became of the "close before the reward?" alert of a rewarded interstitial.
     */
    public static final int IVREWARDALERT_STATUS_NOTSHOWN = 0;
    public static final int IVREWARDALERT_STATUS_CLICKCONTINUE = 1;
    public static final int IVREWARDALERT_STATUS_CLICKCANCEL = 2;

    private MBridgeConstans() {
    }
}
