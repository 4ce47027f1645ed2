/*
 * Base for core events, which go to IGGAgent's core URL when one is set. It keeps a process-wide
 * set of keys for reports in flight: subclasses add a key in shouldReport and remove it in their
 * result callbacks. It also fixes the retry backoff.
 */
package com.syvitia.libs.statistics.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RestrictTo;

import com.syvitia.common.BuildCfg;
import com.syvitia.libs.statistics.BaseEvent;
import com.syvitia.libs.statistics.IGGAgent;

import java.util.concurrent.CopyOnWriteArraySet;

public abstract class BaseCoreEvent extends BaseEvent {
    /**
     * Copy-on-write set, so keys can be checked while other calls add or remove them.
     */
    private static final CopyOnWriteArraySet<String> reportingKeys = new CopyOnWriteArraySet<>();

    protected static void removeReporting(String reportingKey) {
        if (!TextUtils.isEmpty(reportingKey)) {
            reportingKeys.remove(reportingKey);
            if (BuildCfg.DEBUG) {
                Log.d("BaseCoreEvent", "removeReporting = " + reportingKey);
            }
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @Override
    protected final int getRetryDelay(int count) {
        // Example: counts 0 and 1 wait 100 ms, 2 waits 500 ms, 3 waits 1000 ms and 6 waits 8000
        // ms. From count 14 on, the exponent stays at 12, giving 2,048,000 ms.
        if (count < 2) {
            return 100;
        }
        int exp = count - 2;
        if (exp > 12) {
            exp = 12;
        }
        return (int) (500 * Math.pow(2, exp));
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @Override
    protected final String getReportUrl(Context context) {
        String url = IGGAgent.getInstance().getCoreUrl();
        // A null or empty core URL falls back to BaseEvent's URL.
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        return super.getReportUrl(context);
    }

    protected static void addReporting(String reportingKey) {
        if (!TextUtils.isEmpty(reportingKey)) {
            reportingKeys.add(reportingKey);
            if (BuildCfg.DEBUG) {
                Log.d("BaseCoreEvent", "addReporting = " + reportingKey);
            }
        }
    }

    /**
     * Empty keys are never added, so they never match.
     */
    protected static boolean isReporting(String reportingKey) {
        return reportingKeys.contains(reportingKey);
    }
}
