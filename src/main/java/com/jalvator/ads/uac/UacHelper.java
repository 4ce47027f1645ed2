/*
 * Within 24 hours of the first recorded call, counts interstitial shows and adds ad revenue to a
 * running total kept in shared preferences. It sends one-time tracking events when the count or
 * the total crosses fixed marks. recordAdRevenue is the entry point: it checks the time window,
 * bumps the count for type 2, adds revenue divided by 1000 to the total, and passes the total to
 * reportEarnByValue. Each value mark has its own stored reported flag, so each mark's event fires
 * at most once while the preferences persist.
 */
package com.jalvator.ads.uac;

import android.content.Context;

import com.jalvator.ads.ad.common.SharedprefApi;
import com.jalvator.ads.admanager.config.AdConfigManager;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

public class UacHelper {

    public static void recordAdRevenue(int typeId, double revenue) {
        Context context = OptAdGlobalConfig.getInstance().getContext();
        // #是否执行#，安装后24H内执行
        boolean acquire = shouldRunWithinDay(context);
        if (!acquire) {
            AdLog.d("UAC_HELPER", "#是否执行#，超过24H，不执行");
            return;
        } else {
            AdLog.d("UAC_HELPER", "#是否执行#，执行逻辑");
        }

        // #插页#
        if (TypeID_Interstitial == typeId){
            // Only counted inside the window; each show adds one, so counts 5, 6 and 7 are each
            // reached once.
            int count = SharedprefApi.getUacInterShowtime(context);
            count = count + 1;
            SharedprefApi.setUacInterShowtime(context, count);

            AdLog.d("UAC_HELPER", "#插页#，加上这次共：" + count);
            reportInsertCount(count);
        }

        // #价值#
        double value = SharedprefApi.getUacUserValue(context);
        // For example, a revenue of 15 adds 0.015 to the stored total.
        double addValue = revenue / 1000d;

        // The total is narrowed to float before it is stored, so repeated additions carry float
        // rounding.
        float total = (float) (value + addValue);
        SharedprefApi.setUacUserValue(context, total);

        AdLog.d("UAC_HELPER", "#价值#，加上这次共：" + total +"，本次：" + addValue);
        reportEarnByValue(context, total);
    }

    private static final int TypeID_Interstitial = 2;

    // 0.2
    private static boolean reportEarnAbove02(Context context) {
        // The flag is set before trackEvent, so the mark counts as reported even if tracking then
        // fails.
        if (!SharedprefApi.isUacValue200Reported(context)) {
            SharedprefApi.setUacValue200Reported(context);

            String key = "Ad_Earn_0_200";
            AdLog.d("UAC_HELPER", "#价值上报#，>= 0.2：" + key);
            AdConfigManager.getInstance().getAdInterface().trackEvent(key);
            return true;
        }
        AdLog.d("UAC_HELPER", "#价值上报#，>= 0.2：不上报（已报）");
        return false;
    }

    // 0.1
    private static boolean reportEarnAbove01(Context context) {
        if (!SharedprefApi.isUacValue100Reported(context)) {
            SharedprefApi.setUacValue100Reported(context);
            String key = "Ad_Earn_0_100";
            AdLog.d("UAC_HELPER", "#价值上报#，>= 0.1：" + key);
            AdConfigManager.getInstance().getAdInterface().trackEvent(key);
            return true;
        }
        AdLog.d("UAC_HELPER", "#价值上报#，>= 0.1：不上报（已报）");
        return false;
    }

    // 0.02
    private static boolean reportEarnAbove002(Context context) {
        if (!SharedprefApi.isUacValue020Reported(context)) {
            SharedprefApi.setUacValue020Reported(context);

            String key = "Ad_Earn_0_020";
            AdLog.d("UAC_HELPER", "#价值上报#，>= 0.02：" + key);
            AdConfigManager.getInstance().getAdInterface().trackEvent(key);
            return true;
        }
        AdLog.d("UAC_HELPER", "#价值上报#，>= 0.02：不上报（已报）");
        return false;
    }

    // 0.015
    private static boolean reportEarnAbove015(Context context) {
        if (!SharedprefApi.isUacValue015Reported(context)) {
            SharedprefApi.setUacValue015Reported(context);

            String key = "Ad_Earn_0_015";
            AdLog.d("UAC_HELPER", "#价值上报#，>= 0.015：" + key);
            AdConfigManager.getInstance().getAdInterface().trackEvent(key);
            return true;
        }
        AdLog.d("UAC_HELPER", "#价值上报#，>= 0.015：不上报（已报）");
        return false;
    }

    /**返回值决定了是否执行*/
    private static boolean shouldRunWithinDay(Context context) {
        long instTime = SharedprefApi.getUacInstallTimestamp(context);
        // A negative value means no timestamp is stored yet; this call stores now and runs.
        if (instTime < 0) {
            // 首次安装
            AdLog.d("UAC_HELPER", "#是否执行#，首次安装");
            SharedprefApi.setUacInstallTimestamp(context, System.currentTimeMillis());
            return true;
        } else {
            long nowTime = System.currentTimeMillis();
            long diffTimeMS = nowTime - instTime;
            boolean shouldRun = true;
            // 24 * 60 * 60 * 1000 = 86,400,000 ms fits in an int; a clock set backwards gives a
            // negative difference, which still runs.
            if (diffTimeMS > 24 * 60 * 60 * 1000) {
                shouldRun = false;
            }
            return shouldRun;
        }
    }


    private static void reportInsertCount(int count) {
        // Exact matches only, so from the eighth interstitial on, nothing is sent.
        if (count == 5) {
            String key = "Ad_Insert_C_5";
            AdLog.d("UAC_HELPER", "#插页上报#，5次：" + key);
            AdConfigManager.getInstance().getAdInterface().trackEvent(key);
        } else if (count == 6) {
            String key = "Ad_Insert_C_6";
            AdLog.d("UAC_HELPER", "#插页上报#，6次：" + key);
            AdConfigManager.getInstance().getAdInterface().trackEvent(key);
        } else if (count == 7) {
            String key = "Ad_Insert_C_7";
            AdLog.d("UAC_HELPER", "#插页上报#，7次：" + key);
            AdConfigManager.getInstance().getAdInterface().trackEvent(key);
        }
    }

    /**
     * The highest mark reached is tried first, and lower marks are tried only when it fires now
     * for the first time. For example, a first total of 0.12 sends the 0.1 mark, then 0.02 and
     * 0.015 unless they were already sent. When the highest mark was already reported, lower marks
     * were handled at that earlier time.
     */
    private static void reportEarnByValue(Context context, float revenue) {
        if (revenue >= 0.2) {
            if (reportEarnAbove02(context)) {
                reportEarnAbove01(context);
                reportEarnAbove002(context);
                reportEarnAbove015(context);
            }
        } else if (revenue >= 0.1) {
            if (reportEarnAbove01(context)) {
                reportEarnAbove002(context);
                reportEarnAbove015(context);
            }
        } else if (revenue >= 0.02f) {
            if (reportEarnAbove002(context)) {
                reportEarnAbove015(context);
            }
        } else if (revenue >= 0.015f) {
            // The lowest mark has no lower marks to chain, so its return value is unused.
            reportEarnAbove015(context);
        } else {
            AdLog.d("UAC_HELPER", "#价值上报#，< 0.015：不上报");
        }
    }
}
