package com.jalvator.ads.optLocalData;

import com.jalvator.ads.admanager.wf.CloudSmithBean;
import com.jalvator.ads.optLib.mmkv.MMKVHelper;

public class OptLocalDataCloudSmith {
    /**
     * Each eCPM value gets its own key. An eCPM that was never stored reads back as 0.
     */
    public static double getAdmobPre(long eCPM) {
        return MMKVHelper.getDouble("key_admob_pre_" + eCPM, 0d);
    }

    public static void setMaxEcpmPre(String id, double pre) {
        MMKVHelper.putDouble("key_max_ecpm_pre" + id, pre);
    }

    public static void setAdmobPre(long eCPM, double pre) {
        MMKVHelper.putDouble("key_admob_pre_" + eCPM, pre);
    }

    public static CloudSmithBean getCloudSmithBean(String key, Integer adnId, Integer strategyId) {
        // The key joins key, adnId and strategyId with underscores. A null Integer appears as
        // "null" in the key, and get and set must build the same string.
        return MMKVHelper.getObject("key_could_smith_instance_id_" + key + "_" + adnId + "_" + strategyId, CloudSmithBean.class);
    }

    public static void setCloudSmithBean(String key, Integer adnId, Integer strategyId, CloudSmithBean cloudSmithBean) {
        MMKVHelper.putObject("key_could_smith_instance_id_" + key + "_" + adnId + "_" + strategyId, cloudSmithBean);
    }
}
