/*
 * Gson model of the bid request body: a list of BidData entries, one per instance to bid on, plus
 * a single Metadata block with device and app fields. Callers build the entries and the metadata
 * through setters, and toString serialises the whole object with the shared Gson. Only the
 * SerializedName values reach the wire, so renaming a Java field leaves the request unchanged,
 * while changing an annotation changes it.
 */
package com.jalvator.ads.optBean.net;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.jalvator.ads.ad.common.GsonUtil;

import java.util.List;

/**
 * Body of POST /v4/bidv1: the bids to ask for and the device metadata.
 */
@Keep
public class AdBidReq {
    @SerializedName("bids")
    private List<BidData> bids;

    @SerializedName("metadata")
    private Metadata metadata;

    /**
     * Returns the same list that was passed to setBids, not a copy, so any later change to it
     * shows up in the serialised body.
     */
    public List<BidData> getBids() {
        return bids;
    }

    public void setBids(List<BidData> bids) {
        this.bids = bids;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    /**
     * The JSON that is sent, so the S2S bid report carries the request itself.
     */
    @Override
    public String toString() {
        return GsonUtil.getGson().toJson(this);
    }

    /**
     * One instance to bid on; buyerUid is the network's bid token.
     */
    @Keep
    public static class BidData {
        @SerializedName("buyer_uid")
        private String buyerUid;

        /**
         * Has the same JSON name as BidS2SResultResponse.instanceId in the reply.
         */
        @SerializedName("instance_id")
        private long instanceId;

        @SerializedName("placement_key")
        private String placementKey;

        /**
         * Ad size for this instance. Ints default to 0 when they are never set, and that 0 is then
         * serialised.
         */
        @SerializedName("width")
        private int width;

        @SerializedName("height")
        private int height;

        public void setBuyerUid(String buyerUid) {
            this.buyerUid = buyerUid;
        }

        public void setInstanceId(long instanceId) {
            this.instanceId = instanceId;
        }

        public void setPlacementKey(String placementKey) {
            this.placementKey = placementKey;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * Device and app fields, named as in OpenRTB.
     */
    @Keep
    public static class Metadata {
        /**
         * An int flag rather than a boolean, as in OpenRTB, where 1 marks a test request.
         */
        @SerializedName("test")
        private int test;

        @SerializedName("ifa")
        private String ifa;

        @SerializedName("make")
        private String make;

        @SerializedName("model")
        private String model;

        /**
         * Screen width and height of the device, separate from the per-instance ad size in
         * BidData.
         */
        @SerializedName("w")
        private int w;

        @SerializedName("h")
        private int h;

        @SerializedName("appv")
        private String appv;

        @SerializedName("osv")
        private String osv;

        @SerializedName("bundle")
        private String bundle;

        @SerializedName("carrier")
        private String carrier;

        @SerializedName("mccmnc")
        private String mccmnc;

        @SerializedName("connectiontype")
        private String connectiontype;

        /**
         * An int flag as in OpenRTB, where 1 means the request falls under COPPA.
         */
        @SerializedName("coppa")
        private int coppa;

        public void setTest(int test) {
            this.test = test;
        }

        public void setIfa(String ifa) {
            this.ifa = ifa;
        }

        public void setMake(String make) {
            this.make = make;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setW(int w) {
            this.w = w;
        }

        public void setH(int h) {
            this.h = h;
        }

        public void setAppv(String appv) {
            this.appv = appv;
        }

        public void setOsv(String osv) {
            this.osv = osv;
        }

        public void setBundle(String bundle) {
            this.bundle = bundle;
        }

        public void setCarrier(String carrier) {
            this.carrier = carrier;
        }

        public void setMccmnc(String mccmnc) {
            this.mccmnc = mccmnc;
        }

        public void setConnectiontype(String connectiontype) {
            this.connectiontype = connectiontype;
        }

        public void setCoppa(int coppa) {
            this.coppa = coppa;
        }
    }
}
