/*
 * Static helpers for the InMobi adapters: one turns SDK ad metadata into an AdPaid record, the
 * other parses placement ids into the long the SDK constructors take.
 */
package com.jalvator.ads.adapter.inmobi;

import com.inmobi.ads.AdMetaInfo;
import com.jalvator.ads.ad.model.AdPaid;

public class InMobiUtil {

    public static AdPaid createAdPaid(AdMetaInfo info, int showAdType) {
        // Null metadata yields null rather than an AdPaid, so callers must check the result.
        if (info == null) {
            return null;
        }
        return new AdPaid(info.getBid(), "USD", 1, "", showAdType);
    }

    public static long parseLongOrZero(String placementId){
        long pId = 0L;
        try {
            // "12345" gives 12345. Non-numeric text, null or a value too large such as
            // "9223372036854775808" throws and leaves 0.
            pId = Long.parseLong(placementId);
        }catch (Exception ignored){
            // not a number: fall back to 0
        }
        return pId;
    }

}
