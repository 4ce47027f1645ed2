/*
 * Response of the push setToken endpoint, parsed directly rather than inside ResponseModel.
 */
package com.pelrivik.android.keepfile.data.net.model;

public class PushSetTokenModel {

    public int    code;
    public boolean success;
}
