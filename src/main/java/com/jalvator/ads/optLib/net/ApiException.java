package com.jalvator.ads.optLib.net;

/**
 * Any failure of a request (network, HTTP status, parsing), as handed to ICallback.onError.
 */
public class ApiException extends Exception {

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * An ApiException is passed through unchanged, so converting twice keeps the first one.
     */
    public static ApiException handleException(Throwable throwable) {
        if (throwable instanceof ApiException) {
            return (ApiException) throwable;
        }
        String message = throwable.getMessage();
        if (message == null) {
            message = throwable.toString();
        }
        return new ApiException(message, throwable);
    }
}
