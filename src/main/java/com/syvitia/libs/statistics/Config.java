/*
 * Upload tuning values: a count floor for threshold reports, a random retry delay and a fixed 5000
 * ms gap between threshold-triggered reports.
 */
package com.syvitia.libs.statistics;

import androidx.annotation.RestrictTo;

import com.syvitia.common.BuildCfg;
import com.syvitia.libs.base.utils.LibUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Config {
    private static int threshold = 5;
    /**
     * Release builds raise a floor below 2 to 2 (0 becomes 2, 7 stays 7); debug builds return it
     * unchanged.
     */
    public static int clampToMinimum(int threshold){
        if (!BuildCfg.DEBUG) {
            return Math.max(2, threshold);
        }
        return threshold;
    }
    public static int getThreshold(){
        return threshold;
    }

    public static int randomDelayMillis(){ //延迟时间,随机在1000~5999毫秒之间
        return LibUtils.random.nextInt(5000)+1000;
    }
    //minimum interval between threshold-triggered reports
    public static long getTimeoutMillis(){
        return 5000L;
    }
}
