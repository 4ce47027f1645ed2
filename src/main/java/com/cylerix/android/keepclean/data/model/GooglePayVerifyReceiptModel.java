/*
 * Public-field holder for a verified purchase: product type and id, state, time, auto-renew flag,
 * order id, payload, package name and purchase token.
 */
package com.cylerix.android.keepclean.data.model;

import com.pelrivik.android.base.BaseModel;

/**
 * Description : Google Pay校验回执返回数据类
 */

public class GooglePayVerifyReceiptModel extends BaseModel {

    public int product_type;
    public String product_id;

    /**
     * 购买状态
     */
    public int purchase_state;

    /**
     * 购买时间
     */
    public long purchase_time;
    public boolean auto_renewing;

    /**
     * 订单ID
     */
    public String order_id;

    public String develop_payload;
    public String package_name;

    /**
     * 回执唯一标识
     */
    public String purchase_token;
}
