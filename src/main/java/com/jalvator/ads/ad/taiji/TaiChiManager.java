/*
 * Tracks each day's accumulated ad revenue and raises an ad-limit level as the total crosses
 * server-supplied thresholds. handlePaid runs on the work executor in this order: reset the day's
 * total and stored top level when the date changes, add the paid amount, report the paid event,
 * work out the current level, then call setAdLimit once for every level between the stored top
 * level and the new one. The top level and date live in shared preferences under
 * placement-id-prefixed keys, next to the total kept by LifetimeRevenueData.
 */
package com.jalvator.ads.ad.taiji;

import android.content.Context;

import com.jalvator.ads.ad.common.ADSharedPref;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.WorkExecutor;
import com.jalvator.ads.admanager.config.AdConfigManager;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optSdkMgr.OptAdConfigMgr;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaiChiManager {

    // 广告支付成功时回调 *****广告支付回调内使用*****
    public static void handlePaid(final AdPaid paid) {
        final Context context= OptAdGlobalConfig.getInstance().getContext();
        if (paid == null || context==null) {
            return;
        }
        WorkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The reset must come before the add, so the first payment of a new day starts
                // from zero instead of from yesterday's sum.
                try {

                    // 判断是否是同一天, 不是同一天清空成0
                    resetDailyRevenueIfNewDay(context);

                    // 累计按天广告收益
                    LifetimeRevenueData.addUserRevenue(context, paid.getRevenueDecimal());
                    // 获取服务器配置的阀值
                    List<Double> taiChiJiLimitUserAdRevenueByDayLevel = OptAdConfigMgr.getInstance().getConfigBean().getUarxValues();
                    // 如果未下发, 废弃本次策略.
                    if (taiChiJiLimitUserAdRevenueByDayLevel == null || taiChiJiLimitUserAdRevenueByDayLevel.isEmpty()) {
                        AdLog.d("taiji  uarx未下发或下发分级不为5, uarx:");
                        return;
                    }
                    // 上报广告单次收益
                    if (AdConfigManager.getInstance().getAdInterface()!=null){
                        AdConfigManager.getInstance().getAdInterface().reportPaidEvent(context, paid);
                    }

                    // 计算收益等级
                    int revenueLevel = computeRevenueLevel(context,taiChiJiLimitUserAdRevenueByDayLevel);
                    AdLog.d("taiji 当前收益等级: " + revenueLevel + "   服务器下发的uarx阀值:" + taiChiJiLimitUserAdRevenueByDayLevel);
                    // 收益等级小于0, 没到达第一档位, 跳过.
                    if (revenueLevel < 0) return;
                    // 获取最近一次记录过的等级
                    int recentTopLevel = getTopLevel(context);
                    AdLog.d("taiji 最近的收益等级: " + recentTopLevel);
                    // 如果最近一次记录过的等级超过或者等于本次等级, 不做处理.
                    if (recentTopLevel >= revenueLevel) return;
                    // 持续上报达到的每一个档位等级
                    int reportedLevel = recentTopLevel;
                    // Each skipped level is reported in turn: stored level 1 and new level 3 give
                    // setAdLimit(2) then setAdLimit(3), before 3 is saved.
                    while (reportedLevel + 1 <= revenueLevel) {

                        reportedLevel++;
                        AdLog.d("taiji 单日累计收益达到阀值, 上报等级上升事件  level: " + reportedLevel);
                        reportLevelUp(context, reportedLevel);
                    }
                    // 最高等级入库,用于后续比较逻辑
                    saveTopLevel(context, revenueLevel);

                } catch (Throwable e) {

                }

            }
        });
    }

    private static void resetDailyRevenueIfNewDay(Context context) {
        String placementId = PlacementUtils.getPlacementId();
        String sp_user_revenue_date = placementId + "_user_revenue_date";

        String recordDateStr = ADSharedPref.getStringOrEmpty(context, sp_user_revenue_date);
        // The date string uses the device's default time zone; an empty stored date on first run
        // also counts as a new day.
        String curDateStr = new SimpleDateFormat("yyyyMMdd").format(new Date());
        boolean isSameDate = curDateStr.equals(recordDateStr);
        AdLog.d("taiji  记录的日期:" + recordDateStr + "  当天:" + curDateStr + ",  是否不是同一天:" + !isSameDate);
        if (!isSameDate) {
            // 不是同一天, 清空累计收益
            LifetimeRevenueData.clearUserRevenue(context);
            // 收益等级置为0,下一个发生收益等级变化时使用
            saveTopLevel(context, 0);
            // 记录当前日期在本地
            ADSharedPref.putString(context, sp_user_revenue_date, curDateStr);
        }
    }

    /**
     *  收益到达一定量上报等级上升事件
     */
    private static void reportLevelUp(Context context, int level) {
        // Errors are swallowed per call, so one failing level does not stop the loop from
        // reporting the next.
        try {
            if(AdConfigManager.getInstance().getAdInterface()!=null){
                AdConfigManager.getInstance().getAdInterface().setAdLimit(context, level);
            }

        } catch (Throwable ignored) {
        }
    }

    // 最高等级入库
    private static void saveTopLevel(Context context, int level) {
        ADSharedPref.putInt(context, PlacementUtils.getPlacementId() + "_topx_level", level);
    }

    // 获取最近一次计算入库的等级
    private static int getTopLevel(Context context) {
        Integer topxLevel = ADSharedPref.getInt(context, PlacementUtils.getPlacementId() + "_topx_level", 0);
        return topxLevel != null ? topxLevel : 0;
    }

    /**
     *  计算等级, -1 表示没到达第一档位等级
     */
    private static int computeRevenueLevel(Context context,List<Double> revenueThresholds) {
        BigDecimal userLifetimeAdRevenue = LifetimeRevenueData.getUserRevenue(context);
        double userRevenueVal = userLifetimeAdRevenue.doubleValue();
        AdLog.d("taiji 按天累计收益 TaiChiManager : User Ad Revenue : " + userLifetimeAdRevenue);

        int revenueLevel = -1;
        int size = revenueThresholds.size();
        for (int i = 0; i < size; i++) {

            // The first threshold the total reaches sets the level to size - i, so index 0 maps to
            // the highest level. E.g. thresholds [5, 2, 1, 0.5, 0.1] and total 1.2: indexes 0 and
            // 1 fail, index 2 passes, level 5 - 2 = 3. A met threshold always gives at least 1, so
            // the 0 stored after a reset is below any reachable level.
            if (userRevenueVal >= revenueThresholds.get(i)) {
                revenueLevel = size - i;
                break;
            }
        }

        return revenueLevel;
    }
}
