/*
 * Holds an ad error as a numeric code and a message, both fixed at construction and read back
 * through getters.
 */
package com.jalvator.ads.optAdApi.bean;

public class OptAdError {
    private int code;
    private String message;

    public OptAdError(int code, int subCode, String message) {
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
