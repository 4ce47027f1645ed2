/*
 * Gson model of the ad request response. Each @SerializedName ties a snake_case JSON key to a
 * field whose name may differ, and @Keep keeps the class from being shrunk or renamed so that
 * reflection still finds it. Keys missing from the JSON leave the Java defaults of 0, false or
 * null, so every list getter can return null. Setters store the list references they are given;
 * they make no copy.
 */
package com.jalvator.ads.ad.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @description：广告请求返回的数据
 */
@Keep
public class AdRequestData {

    @SerializedName("code")
    private int code;
    @SerializedName("success")
    private boolean success;

    /**
     * JSON "is_test" fills isTest, which is read through isTest() and written through setTest().
     */
    @SerializedName("is_test")
    private boolean isTest;
    @SerializedName("strategy_id")
    private long strategyId;
    /**
     * 广告下发的负载请求之ID
     */
    @SerializedName("request_id")
    private String requestId;
    @SerializedName("country")
    private String country;

    /**
     * The JSON "placements" array becomes this list, with one ControllerData entry per placement,
     * and it is read through getData().
     */
    @SerializedName("placements")
    private List<ControllerData> data;

    /**
     * JSON "adns" array, parsed into AdnData entries.
     */
    @SerializedName("adns")
    private List<AdnData> adns;

    @SerializedName("uarx")
    private List<Double> uarx;

    @SerializedName("report_event_ids")
    private List<Integer> reportEventIds;
    /**
     * The JSON key "global" fills globalConfig.
     */
    @SerializedName("global")
    private GlobalConfig globalConfig;
    @SerializedName("strategy_version")
    private long strategyVersion;

    public List<AdnData> getAdns() {
        return adns;
    }

    public int getCode() {
        return code;
    }

    public String getCountry() {
        return country;
    }


    public List<ControllerData> getData() {
        return data;
    }

    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    public List<Integer> getReportEventIds() {
        return reportEventIds;
    }

    public String getRequestId() {
        return requestId;
    }

    public long getStrategyId() {
        return strategyId;
    }

    public long getStrategyVersion() {
        return strategyVersion;
    }

    public List<Double> getUarx() {
        return uarx;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isTest() {
        return isTest;
    }


    public void setAdns(List<AdnData> adns) {
        this.adns = adns;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCountry(String country) {
        this.country = country;
    }


    public void setData(List<ControllerData> data) {
        this.data = data;
    }

    public void setGlobalConfig(GlobalConfig globalConfig) {
        this.globalConfig = globalConfig;
    }

    public void setReportEventIds(List<Integer> reportEventIds) {
        this.reportEventIds = reportEventIds;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setStrategyId(long strategyId) {
        this.strategyId = strategyId;
    }

    public void setStrategyVersion(long strategyVersion) {
        this.strategyVersion = strategyVersion;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTest(boolean test) {
        isTest = test;
    }

    public void setUarx(List<Double> uarx) {
        this.uarx = uarx;
    }

    /**
     * Prints only some of the fields. It leaves out the request id, the report event ids, the
     * global config and the strategy version.
     */
    @Override
    public String toString() {
        return "AdRequestData{" +
                "code=" + code +
                ", data=" + data +
                ", adns=" + adns +
                ", success=" + success +
                ", isTest=" + isTest +
                ", strategyId=" + strategyId +
                ", country='" + country +
                ", uarx=" + uarx +
                '\'' +
                '}';
    }
}
