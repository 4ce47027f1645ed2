// Stand-in for the InMobi SDK (com.inmobi.ads, com.inmobi.sdk), not the real SDK: written from the
// calls the InMobi adapter in com.jalvator.ads makes.
package com.inmobi.ads;

public class InMobiAdRequestStatus {

    private final StatusCode statusCode;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return statusCode == StatusCode.NO_FILL ? "Ad request successful but no ad served." : "";
    }

    /**
     * The first codes in the real SDK's order, so ordinal() matches it (NO_FILL is 2).
     */
    public enum StatusCode {
        NO_ERROR, NETWORK_UNREACHABLE, NO_FILL
    }
}
