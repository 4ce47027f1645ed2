/*
 * Keeps a running revenue total in shared preferences as a decimal string, keyed per placement id,
 * so sums are exact BigDecimal additions rather than double ones. TaiChiManager clears the total
 * when the day changes and reads it to compute revenue levels.
 */
package com.jalvator.ads.ad.taiji;

import android.content.Context;

import com.jalvator.ads.ad.common.ADSharedPref;
import com.jalvator.ads.admanager.log.AdLog;

import java.math.BigDecimal;

/**
 * 管理用户当天的累积收益
 */
public class LifetimeRevenueData {

    /**
     * A null placement id makes the key "null_user_revenue", since string concatenation writes
     * null as text.
     */
    private static String userRevenueKey(){
        return PlacementUtils.getPlacementId()+"_user_revenue";
    }


    public static BigDecimal getUserRevenue(Context context) {
        String revenueStr = ADSharedPref.getString(context, userRevenueKey(), "0");


        BigDecimal revenue = null;
        // A missing key reads as "0"; a stored string that is not a valid number is logged and
        // treated as zero.
        try {
            revenue = new BigDecimal(revenueStr);
        } catch (Exception e) {
            AdLog.e("taiji 按天累计收益 getUserRevenue() revenue: " + revenueStr + " err: " + e.getMessage());
        }
        if (revenue == null) {
            return new BigDecimal(0);
        }
        return revenue;
    }

    public static void addUserRevenue(Context context, BigDecimal revenue) {
        // Read, add, then write back the stored string; a null revenue throws inside add and is
        // only logged, leaving the total unchanged.
        try {
            BigDecimal userRevenue = getUserRevenue(context);
            ADSharedPref.putString(context, userRevenueKey(), userRevenue.add(revenue).toString());
            AdLog.i("taiji 当天收益累加 " + userRevenue + " + " + revenue + " = " + userRevenue.add(revenue));
        } catch (Exception e) {
            AdLog.e("taiji Error in LifetimeRevenueData.addUserRevenue() : revenue is " + revenue + ", Error: " + e.getMessage());
        }
    }

    public static void clearUserRevenue(Context context) {
        AdLog.d("taiji  不是同一天, 清空按天累计收益");
        ADSharedPref.putString(context, userRevenueKey(), "0");
    }
}
