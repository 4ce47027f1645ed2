package com.pelrivik.android.base.net.model;

import java.io.IOException;

/**
 * Error built from a server reply. It is an IOException so it can be thrown from an OkHttp
 * interceptor.
 */
public class ResponseError extends IOException {

    private int code;
    private String message;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
