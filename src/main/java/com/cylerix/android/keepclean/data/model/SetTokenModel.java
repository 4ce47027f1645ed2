/*
 * Pairs a token string with an integer platform code, both as public fields.
 */
package com.cylerix.android.keepclean.data.model;

import com.pelrivik.android.base.BaseModel;

public class SetTokenModel extends BaseModel {

    /**
     * 平台
     */
    public int platform;
    public String token;

}
