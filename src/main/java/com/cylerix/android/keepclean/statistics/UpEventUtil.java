/*
 * Static helpers that send analytics. uploadEvent sends a plain event name to IGGAgent and then to
 * FacebookUtil, logs it for debugging, and swallows any exception. sendEvent hands a structured
 * BaseEvent to IGGAgent without catching anything, and init does nothing.
 */
package com.cylerix.android.keepclean.statistics;

import android.content.Context;

import com.syvitia.libs.statistics.BaseEvent;
import com.syvitia.libs.statistics.IGGAgent;
import com.pelrivik.android.base.utils.FacebookUtil;
import com.pelrivik.android.base.utils.L;

public class UpEventUtil {

    /**
     * The context parameter is not used, so this behaves the same as the one-argument overload.
     */
    public static void uploadEvent(String event, Context context) {
        try {
            IGGAgent.getInstance().trackEvent(event);
            FacebookUtil.logEvent(event);

            L.logDebug("Upload Event: ----- " + event + " -----");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void uploadEvent(String event) {
        try {
            IGGAgent.getInstance().trackEvent(event);
            FacebookUtil.logEvent(event);

            L.logDebug("Upload Event: ----- " + event + " -----");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendEvent(BaseEvent event) {
        IGGAgent.getInstance().onEventDefault(event);
    }

    public static void init() {

    }
}
