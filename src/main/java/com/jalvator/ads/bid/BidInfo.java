/*
 * Holds one bid: price, currency, a reason string and an optional BidNotify, all fixed at
 * construction. It also has an extras map, created on first use, and a ready flag.
 */
package com.jalvator.ads.bid;

import java.util.HashMap;
import java.util.Map;

public  class BidInfo {

    /**
     * Guards creation of and access to extras, so puts and gets from different threads use one
     * map.
     */
    final private Object lock =new Object();
    private double price;
    private String currency;
    private String reason;
    private BidNotify notify;

    private Map<String,Object> extras;

    private boolean ready;

    /**
     * Creates the map on the first put; putting the same key again replaces the earlier value.
     */
    public void putExtra(String key,Object object){
        synchronized (lock){
            if(extras ==null){
                extras =new HashMap<>();
            }
            extras.put(key,object);
        }
    }


    public BidInfo(double price, String currency, String reason, BidNotify notify) {
        this.price = price;
        this.currency = currency;
        this.reason = reason;
        this.notify = notify;
    }

    public String getCurrency() {
        return currency;
    }

    public double getPrice() {
        return price;
    }

    public String getReason() {
        return reason;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Returns null both when no extra has been stored yet and when the key is absent.
     */
    public Object getExtra(String key){

            synchronized (lock){

                if(extras==null){
                    return null;
                }
               return  extras.get(key);

            }


    }
    public BidNotify getNotify() {
        return notify;
    }

    /*
      设置 可用状态
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
