/*
 * Immutable init failure value built only through fromMessage or create. The private constructor
 * replaces a null or empty message with "unknown error", so getErrorMessage never returns null or
 * empty.
 */
package com.jalvator.ads.ad.listener;

import android.text.TextUtils;

public class InitError {
    private final int errorCode;
    private final String errorMessage;

    private InitError(int errorCode, String errorMessage) {
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = "unknown error";
        }
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Gives the fixed code -1 for failures that carry only a message.
     */
    public static InitError fromMessage(String errorMessage) {
        return new InitError(-1, errorMessage);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "InitError{" +
                "errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }

    public int getErrorCode() {
        return errorCode;
    }

    public static InitError create(int errorCode, String errorMessage) {
        return new InitError(errorCode, errorMessage);
    }
}
