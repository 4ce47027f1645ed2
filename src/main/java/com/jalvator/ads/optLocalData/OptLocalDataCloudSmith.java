package com.jalvator.ads.optLocalData;

import com.jalvator.ads.admanager.wf.CloudSmithBean;
import com.jalvator.ads.optLib.mmkv.MMKVHelper;

public class OptLocalDataCloudSmith {
    /**
     * Each instance id gets its own key. An instance that was never stored reads back as 0.
     */
    public static double getAdmobPre(long instanceId) {
        return MMKVHelper.getDouble("key_admob_pre_" + instanceId, 0d);
    }

    public static void setMaxEcpmPre(String placementId, double maxEcpm) {
        MMKVHelper.putDouble("key_max_ecpm_pre" + placementId, maxEcpm);
    }

    public static void setAdmobPre(long instanceId, double paidValue) {
        MMKVHelper.putDouble("key_admob_pre_" + instanceId, paidValue);
    }

    public static CloudSmithBean getCloudSmithBean(String placementId, Integer adnId, Integer tier) {
        // The key joins placementId, adnId and tier with underscores. A null Integer appears as
        // "null" in the key, and get and set must build the same string.
        return MMKVHelper.getObject("key_could_smith_instance_id_" + placementId + "_" + adnId + "_" + tier, CloudSmithBean.class);
    }

    public static void setCloudSmithBean(String placementId, Integer adnId, Integer tier, CloudSmithBean cloudSmithBean) {
        MMKVHelper.putObject("key_could_smith_instance_id_" + placementId + "_" + adnId + "_" + tier, cloudSmithBean);
    }
}
