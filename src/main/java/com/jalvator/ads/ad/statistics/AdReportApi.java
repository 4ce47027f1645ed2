/*
 * Fills an ad event report with fields taken from the current ad config and passes it as JSON to
 * the event upload manager, but only after the report manager has initialised. report() is the
 * entry point. When no config is cached, it asks the config manager for one asynchronously and
 * uploads only if a config exists once that request is ready; on failure the report is dropped.
 * After every report except heartbeat, interact_launch and register, it also fires an
 * interact-launch report at most once per hour. That hourly check uses a static timestamp that all
 * threads share under the class lock.
 */
package com.jalvator.ads.ad.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.ad.statistics.model.AdReportEnum;
import com.jalvator.ads.ad.statistics.model.report.AdReport;
import com.jalvator.ads.ad.utils.DeviceUtil;
import com.jalvator.ads.admanager.config.AdConfigBean;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optSdkMgr.OptAdConfigMgr;
import com.jalvator.ads.optSdkMgr.OptAdReportMgr;
import com.jalvator.ads.report.event.EventUploadManager;

public class AdReportApi {
    private static void fillAndUpload(AdConfigBean config, final AdReport report) {
        if (config == null || report == null) {
            return;
        }
        AdReportEnum event = report.getEvent();
        if (event == null) {
            return;
        }
        // Events with level 0 are always uploaded; any other event is uploaded only when the
        // config enables its event id. Only fields that are empty or non-positive are filled, so
        // values the caller already set take precedence over the config's.
        if (event.getLevel() == 0 || config.isReportEvent(event.getEventId())) {
            if (TextUtils.isEmpty(report.getCountry())) {
                report.setCountry(config.getCountry());
            }
            if (report.getStrategyId() <= 0) {
                report.setStrategyId(config.getStrategyId());
            }
            if (report.getStrategyVersion() <= 0) {
                report.setStrategyVersion(config.getStrategyVersion());
            }
            if (TextUtils.isEmpty(report.getRequestId())) {
                report.setRequestId(config.getRequestId());
            }
            if (report.isLocal() <= 0) {
                report.setLocal(config.getRequestMode());
            }
            // Mcc and mnc are always overwritten with DeviceUtil's cached values, which stay 0
            // until DeviceUtil.loadMccMnc has run.
            report.setMcc(DeviceUtil.getMcc());
            report.setMnc(DeviceUtil.getMnc());
            EventUploadManager.getInstance().reportEvent(report.toJson().toString());
        }
        // The hourly check below runs whether or not the event was uploaded above. Excluding
        // interact_launch keeps an interact-launch report from triggering another one.
        String eventName = event.getEventName();
        if ("heartbeat".equals(eventName) || "interact_launch".equals(eventName)
                || "register".equals(eventName)) {
            return;
        }
        synchronized (AdReportApi.class) {
            long now = System.currentTimeMillis();
            // 60 * 60 * 1000 ms is one hour; lastUploadTime starts at 0, so the first qualifying
            // report triggers immediately.
            if ((now - lastUploadTime) > (60 * 60 * 1000L)) {
                AdEventUtil.reportAdInteractLaunch();
                lastUploadTime = now;
            }
        }
    }
    private static long lastUploadTime = 0;
    public static void report(AdReport report) {
        if (report == null) {
            return;
        }
        if (!OptAdReportMgr.getInstance().isInitSuccess()) {
            return;
        }
        AdConfigBean config = OptAdConfigMgr.getInstance().getConfig();
        if (config != null) {
            fillAndUpload(config, report);
        } else {
            Context context = OptAdGlobalConfig.getInstance().getContext();
            OptAdConfigMgr.getInstance().requestControllerAsync(context, "-999", new OptAdConfigMgr.OnConfigReadyListener() {
                @Override
                public void onControllerReady(ControllerData controllerData) {
                    AdConfigBean config = OptAdConfigMgr.getInstance().getConfig();
                    if (config != null) {
                        fillAndUpload(config, report);
                    }
                }

                @Override
                public void onConfigFailed() {
                }
            });
        }
    }
}
