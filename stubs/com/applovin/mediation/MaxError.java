// Stand-in for AppLovin MAX's error object, not the real one: written from the MAX adapter's calls.
package com.applovin.mediation;

public class MaxError {

    /**
     * MAX's code for a request that found no ad.
     */
    public static final int NO_FILL = 204;

    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
