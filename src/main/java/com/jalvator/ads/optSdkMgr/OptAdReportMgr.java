/*
 * Starts event reporting for the ad SDK. init sets up InitImp with a request-body builder that
 * posts batched event payloads to the ad server. Either init outcome starts a heartbeat chain that
 * reschedules itself, and isInitSuccess reports whether InitImp succeeded.
 */
package com.jalvator.ads.optSdkMgr;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.jalvator.ads.ad.common.UIUtil;
import com.jalvator.ads.ad.statistics.ADEvent2HttpBuild;
import com.jalvator.ads.ad.statistics.ADOkHttpUtility;
import com.jalvator.ads.ad.statistics.AdEventUtil;
import com.jalvator.ads.admanager.WorkExecutor;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.report.InitImp;
import com.jalvator.ads.report.event.Event;
import com.jalvator.ads.report.event.ReportEventCallback;

import java.io.IOException;
import java.util.Collection;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OptAdReportMgr {
    private final static String TAG = OptAdReportMgr.class.getSimpleName();
    private static volatile OptAdReportMgr instance;
    /**
     * Guards the heartbeat chain, so repeated startReport calls never start a second schedule.
     */
    private final AtomicBoolean reporting = new AtomicBoolean(false);

    private OptAdReportMgr() {
    }

    public static OptAdReportMgr getInstance() {
        if (instance == null) {
            synchronized (OptAdReportMgr.class) {
                if (instance == null) {
                    instance = new OptAdReportMgr();
                }
            }
        }
        return instance;
    }

    /**
     * Set only from InitImp's success callback, and stays false after a failure.
     */
    private boolean initSuccess = false;


    /**
     * The delay is 1 minute in debug mode, else 60 to 119 minutes, since nextInt(60) gives 0 to 59
     * (30 gives 90 minutes). Each run sends a heartbeat and then schedules the next one, so the
     * chain never ends.
     */
    private void scheduleReport(Context context, boolean debugMode) {
        long delayTime = 1;
        if (!debugMode) {
            delayTime = 60 + new Random().nextInt(60);
        }
        WorkExecutor.schedule(() -> {
            AdEventUtil.reportAdHeartbeat(context);
            scheduleReport(context, debugMode);
        }, delayTime, TimeUnit.MINUTES);
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    /**
     * Events go to the ad server too, at /v4/report beside the config's /v4/init.
     */
    private static String getReportUrl() {
        // The path is absolute, so it replaces any path in the server URL instead of being
        // appended to it.
        return HttpUrl.get(OptAdGlobalConfig.getInstance().getServerUrl()).resolve("/v4/report").toString();
    }

    public void init(final Context context, final boolean debugMode) {
        // The application context is used, so the long-lived callbacks and heartbeat tasks hold no
        // shorter-lived context.
        final Context appContext = context.getApplicationContext();
        InitImp.init(appContext, debugMode, 5, new InitImp.InitResultCallback() {
            @Override
            public void onFailure() {
                // Reporting starts even when InitImp fails; only initSuccess differs.
                startReport(appContext, debugMode);
            }

            @Override
            public void onSuccess() {
                initSuccess = true;
                startReport(appContext, debugMode);
            }
        }, new ReportEventCallback() {
            @Override
            public String buildRequestBody(final Collection<Event> events, final Callback callback) {
                JsonArray eventArr = new JsonArray();
                String rsp = null;
                try {
                    for (Event ev : events) {
                        // Null events and empty payloads are skipped. Each payload must parse as a
                        // JSON object, or the exception path returns null.
                        if (ev != null && !TextUtils.isEmpty(ev.payload)) {
                            eventArr.add(JsonParser.parseString(ev.payload).getAsJsonObject());
                        }
                    }
                    // The body string is logged, posted and also returned to InitImp.
                    final String url = new ADEvent2HttpBuild().buildBody(eventArr);
                    AdLog.e(TAG, "onUploadEvents: " + url);
                    ADOkHttpUtility.postJson(url, getReportUrl(), new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException error) {
                            AdLog.e(TAG, ("====== onUploadEvents Failure : " + error + " ======"));
                            callback.onUploadError(events, error);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            ResponseBody bodyBk = response.body();
                            if (bodyBk != null) {
                                try {
                                    String bodyStr = bodyBk.string();
                                    org.json.JSONObject jsonRsp = new org.json.JSONObject(bodyStr);
                                    // Only code 0 counts as uploaded. Any other code, a missing
                                    // body or an unparsable body falls through to onUploadError
                                    // with a generic Exception.
                                    int code = jsonRsp.getInt("code");
                                    if (code == 0) {
                                        AdLog.e(TAG, ("====== onUploadEvents Success ======"));
                                        callback.onUploadSuccess(events);
                                        return;
                                    }
                                    AdLog.e(TAG, ("====== onUploadEvents Failure: " + code + " ======"));
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                            AdLog.e(TAG, ("====== onUploadEvents Failure [on Success] ======"));
                            callback.onUploadError(events, new Exception());
                            return;
                        }
                    });
                    // The upload's outcome reaches InitImp only through callback, not through this
                    // return value.
                    return url;
                } catch (Exception e) {
                    return rsp;
                }
            }

            @Override
            public boolean isNetworkAvailable() {
                return UIUtil.isNetworkAvailable();
            }
        });

    }


    private void startReport(Context context, boolean debugMode) {
        // Called on every startReport, outside the reporting guard.
        AdEventUtil.reportAdRegisterOnce(context);
        // Only the first caller sends the immediate heartbeat and starts the schedule.
        if (reporting.compareAndSet(false, true)) {
            AdEventUtil.reportAdHeartbeat(context);
            scheduleReport(context, debugMode);
        }
    }
}
