package com.pelrivik.android.base.net.model;

/**
 * Common envelope of the server's JSON replies, filled by Gson.
 */
public class ResponseModel<T> {

    public int code;
    public boolean success;
    public T data;
}
