/*
 * Reports ad revenue and one-day ad LTV tier events to Firebase Analytics through two static
 * methods. Each first checks at runtime that the FirebaseAnalytics class can be loaded and that an
 * application context exists, and quietly returns otherwise, so nothing is sent without the
 * Firebase SDK. uploadAdRevenue sends one Ad_Impression_Revenue event per paid impression.
 * uploadLevelEvent maps a level through getLevelEventName to a TopX event with no parameters.
 */
package com.pelrivik.android.keepfile.ad;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.ad.taiji.PlacementUtils;
import com.pelrivik.android.base.utils.L;

/**
 * FirebaseAnalytics 单次 AdRevenue 数据上报
 */
public class FirebaseTaijiUtil {

    private static final String EVENT_AD_IMPRESSION_REVENUE = "Ad_Impression_Revenue";
    private static final String EVENT_AD_LTV_DAY_TOP10_PERCENT = "AdLTV_OneDay_Top10Percent";
    private static final String EVENT_AD_LTV_DAY_TOP20_PERCENT = "AdLTV_OneDay_Top20Percent";
    private static final String EVENT_AD_LTV_DAY_TOP30_PERCENT = "AdLTV_OneDay_Top30Percent";
    private static final String EVENT_AD_LTV_DAY_TOP40_PERCENT = "AdLTV_OneDay_Top40Percent";
    private static final String EVENT_AD_LTV_DAY_TOP50_PERCENT = "AdLTV_OneDay_Top50Percent";

    public static void uploadAdRevenue(Context context, AdPaid paid) {
        try {
            // Catching Throwable rather than only ClassNotFoundException also covers linkage
            // errors raised while loading the class.
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
        } catch (Throwable e) {
            L.logDebug("taiji FirebaseAnalytics SDK Not Found Error: " + e.getMessage());
            return;
        }
        // A null application context ends the report without any log line.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            return;
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
        Bundle bundle = new Bundle();
        // Revenue goes in the standard value parameter and the currency is fixed at USD, so
        // whatever getRevenue returns is reported as US dollars.
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, paid.getRevenue(8));
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        //taiji
        bundle.putString("adNetwork", paid.getAdSource());
        // Both format parameters pass through PlacementUtils.getAdTypeName, so they carry type
        // names rather than raw codes.
        bundle.putString("adFormat", PlacementUtils.getAdTypeName(paid.getAdFormat()));
        bundle.putString("controllerAdFormat", PlacementUtils.getAdTypeName(paid.getScaledValue()));
        L.logDebug("taiji 单次收入上报  bundle: " + bundle);
        firebaseAnalytics.logEvent(EVENT_AD_IMPRESSION_REVENUE, bundle);
    }

    public static void uploadLevelEvent(Context context, int level) {
        // Levels outside 1 to 5 map to an empty name and return here, before the SDK check, so
        // nothing is logged or sent.
        String eventName = getLevelEventName(level);
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        L.logDebug("taiji 等级变化上报 FirebaseAnalytics Upload TopX Event : " + eventName);
        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
        } catch (Throwable e) {
            L.logDebug("taiji FirebaseAnalytics SDK Not Found Error: " + e.getMessage());
            return;
        }
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            return;
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
        Bundle bundle = new Bundle();
        // The TopX event carries an empty bundle, so the event name alone tells the tier.
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    private static String getLevelEventName(int level) {
        // A higher level means a narrower percentile: level 1 gives the top 50 percent and level 5
        // the top 10 percent, each step narrowing by ten points.
        switch (level) {
            case 1:
                return EVENT_AD_LTV_DAY_TOP50_PERCENT;
            case 2:
                return EVENT_AD_LTV_DAY_TOP40_PERCENT;
            case 3:
                return EVENT_AD_LTV_DAY_TOP30_PERCENT;
            case 4:
                return EVENT_AD_LTV_DAY_TOP20_PERCENT;
            case 5:
                return EVENT_AD_LTV_DAY_TOP10_PERCENT;
            default:
                return "";
        }
    }

}
