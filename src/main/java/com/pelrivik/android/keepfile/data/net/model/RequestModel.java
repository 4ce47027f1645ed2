/*
 * Concrete request model; constructing one runs BaseRequestModel's key setup and metadata
 * encryption.
 */
package com.pelrivik.android.keepfile.data.net.model;

public class RequestModel extends BaseRequestModel {
    public RequestModel() {
        super();
    }
}
