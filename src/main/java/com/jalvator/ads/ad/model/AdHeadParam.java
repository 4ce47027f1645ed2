/*
 * Mutable holder for request header strings. Setters fill it and toString prints every field. Each
 * value stays null until set.
 */
package com.jalvator.ads.ad.model;

public class AdHeadParam {

    /**
     * Write-only within this class: it is set and printed by toString but has no getter.
     */
    private String url;

    private String key;

    private String appLang;

    private String appId;

    private String adAppId;


    private String token;

    public String getAdAppId() {
        return adAppId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppLang() {
        return appLang;
    }

    public String getKey() {
        return key;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Labels the values in snake_case, such as app_lang and ad_app_id, rather than by their field
     * names.
     */
    @Override
    public String toString() {
        return "AdHeadParam{" +
                "url='" + url + '\'' +
                ", key='" + key + '\'' +
                ", app_lang='" + appLang + '\'' +
                ", app_id='" + appId + '\'' +
                ", ad_app_id='" + adAppId + '\'' +
                ", token='" + token + '\'' +
                '}';
    }

    public void setAdAppId(String adAppId) {
        this.adAppId = adAppId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppLang(String appLang) {
        this.appLang = appLang;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getToken() {
        return this.token;
    }
}
