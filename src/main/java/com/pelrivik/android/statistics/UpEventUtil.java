/*
 * Sends app events to several analytics services, IGGAgent, Facebook, Firebase and AppsFlyer, in a
 * different mix for each method. uploadEvent sends a bare event name to the first three.
 * uploadEventWithSubBehavior always sends to AppsFlyer with user and device identifiers; when both
 * strings are non-empty, it also reports the sub-behavior as a parameter to IGGAgent, Facebook and
 * Firebase. Loading times go to IGGAgent as a LoadingTimeEvent. The noop methods do nothing.
 */
package com.pelrivik.android.statistics;

import android.annotation.SuppressLint;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.syvitia.common.DUIDUtil;
import com.syvitia.libs.statistics.IGGAgent;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.common.UserHelper;
import com.pelrivik.android.base.utils.ApkUtil;
import com.pelrivik.android.base.utils.FacebookUtil;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.ObjectUtils;

import java.util.HashMap;
import java.util.Map;

public class UpEventUtil {

    @SuppressLint("MissingPermission")
    public static void uploadEvent(String eventName, Context mContext) {
        // context is still null when both the argument and the app context are null.
        Context context = mContext == null ? BaseApp.getInstance().getApplication() : mContext;
        // The services are called in order inside one try, so an exception from one skips the
        // rest; it is printed, not thrown.
        try {
            IGGAgent.getInstance().trackEvent(eventName);
            FacebookUtil.logEvent(eventName);
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(eventName, null);
            L.logDebug("Upload Event: ----- " + eventName + " -----");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void uploadEventDefault(String eventName) {
        // Always uses the application context, never an activity.
        uploadEvent(eventName, BaseApp.getInstance().getApplication());
    }

    public static void uploadIggEvent(String eventName){
        IGGAgent.getInstance().trackEvent(eventName);
    }

    public static void uploadAppsFlyerEvent(String eventName) {
        // Each AppsFlyer event carries the user id, two device identifiers and the app version
        // code, all read when the call is made.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("userid", UserHelper.getSnid());
        eventValue.put("deviceid", DUIDUtil.getAppDud(BaseApp.getInstance().getApplication()));
        eventValue.put("guid", IGGAgent.getDuid(BaseApp.getInstance().getApplication()));
        eventValue.put("version", ApkUtil.getVersionCode(BaseApp.getInstance().getApplication()));
        AppsFlyerLib.getInstance().logEvent(BaseApp.getInstance().getApplication(), eventName, eventValue);
    }

    public static void uploadEventWithSubBehavior(String event, String subBehaviorId) {
        uploadEventInternal(event, subBehaviorId);
    }

    public static void uploadSubBehaviorEvent(String eventId, String param, Context mContext) {
       try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("sub_behavior_id", param);
            // Unlike uploadEventWithParam, this reports only to IGGAgent and does not check for
            // empty values.
            IGGAgent.getInstance().reportEvent(eventId, jsonObject);
            L.logDebug("Upload Event: ----- " + eventId + " -----" + "subBehaviorId为:" + param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void flushIggEvents() {
        IGGAgent.getInstance().flushEvents();
    }


    public static void noopInit() {
    }

    public static void noopFlush() {
    }

    public static void noopReportEvent(String eventID){    }

    public static void uploadLoadingTime(long costTime,String from) {
        IGGAgent.getInstance().onEventDefault(new LoadingTimeEvent(costTime, from));
    }

    private static void uploadEventInternal(String event, String subBehaviorId) {
        // AppsFlyer always gets the event, even when subBehaviorId is empty; only the
        // parameterized reports are skipped then.
        UpEventUtil.uploadAppsFlyerEvent(event);
        if (!ObjectUtils.isEmpty(event) && !ObjectUtils.isEmpty(subBehaviorId)) {
            UpEventUtil.uploadEventWithParam(event, "sub_behavior_id", subBehaviorId);
        }
    }

    //通用统计sdk的事件带参数有使用的
    private static void uploadEventWithParam(String event, String subEvent, String param) {
        // All three strings must be non-empty or nothing is sent; for example event "x", key
        // "sub_behavior_id" and param "" send nothing.
        if (!ObjectUtils.isEmpty(event) && !ObjectUtils.isEmpty(subEvent) && !ObjectUtils.isEmpty(param)) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(subEvent, param);
            IGGAgent.getInstance().reportEvent(event, jsonObject);
            // The same key/value pair goes to each service; for Firebase, FirebaseUtil wraps it in
            // a Bundle.
            FacebookUtil.logEventWithParam(event, subEvent, param);
            FirebaseUtil.logStringParam(event, subEvent, param);
            L.logDebug("Upload Event: ----- " + event + " -----" + param);
        }
    }
}
