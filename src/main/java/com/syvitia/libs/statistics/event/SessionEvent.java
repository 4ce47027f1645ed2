/*
 * Tracks app sessions made up of sub-sessions, reporting a start (type 1) or end (type 2) event
 * for each one. onSessionStart and onSessionEnd run handleSessionEvent through
 * LibUtils.runCallableSafely with the application context. Preferences keep the session id,
 * sub-session id, summed duration and wall-clock pause time across restarts. Two static
 * elapsed-realtime fields give exact intervals within one process. A resume within 30 minutes of
 * the last pause continues the session with a new sub-session; otherwise a new session starts. A
 * pause adds the sub-session's length to the session duration and reports it.
 */
package com.syvitia.libs.statistics.event;

import android.content.Context;
import android.os.SystemClock;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.common.AppUtil;
import com.syvitia.libs.base.utils.LibUtils;
import com.syvitia.libs.statistics.ClientBehaviorEvent;
import com.syvitia.libs.statistics.IGGAgent;
import com.syvitia.libs.statistics.ServerTime;
import com.syvitia.libs.statistics.config.SharedPref;

/**
 * 会话事件(支持多子会话)
 *
 *type事件类型.1:会话开始,2:会话结束
 */
public class SessionEvent extends ClientBehaviorEvent {
    private final long sessionId;
    private final long sessionDuration;
    private final long subSessionId;
    private final long subSessionDuration;
    private final long timestamp;
    private final int type;

    private static void dispatchSessionEvent(Context context, int type) {
        final Context applicationContext = AppUtil.getAppContext(context);
        LibUtils.runCallableSafely(() -> {
            SessionEvent.handleSessionEvent(applicationContext, type);
            return null;
        });
    }


    /**
     * Elapsed realtime when the current sub-session began, or -1 when this process knows none.
     */
    private static volatile long subSessionStartElapsed = -1;
    /**
     * Elapsed realtime of the last pause in this process; -1 after a resume or a restart, which
     * makes resume fall back to wall-clock time.
     */
    private static volatile long lastSubEndElapsed = -1;

    private static void handleSessionEvent(Context context, int type) {
        final long current = System.currentTimeMillis();
        long currentElapsed = SystemClock.elapsedRealtime();

        if (1 == type) {
            //resume
            long pauseTs = SharedPref.getLong(context, "sp_key_sub_end_time", -1);
            // -1 means no pause has been recorded since the last resume, or none ever, so a new
            // session starts.
            if (-1 == pauseTs) {
                startNewSession(context, current, currentElapsed, "@1");
            } else {
                final long limit = 1000 * 60 * 30; //30min
                long interval;
                // Elapsed time ignores wall-clock changes, so it is used when known; after a
                // restart only the stored wall time remains.
                if (lastSubEndElapsed != -1) {
                    interval = currentElapsed - lastSubEndElapsed;
                } else {
                    interval = current - pauseTs;
                }
                // Example: a resume 20 minutes after a pause gives 1,200,000 ms, within the
                // 1,800,000 ms limit, so the session continues; 40 minutes starts a new one. abs
                // also handles a clock moved backward.
                if (Math.abs(interval) > limit) {
                    startNewSession(context, current, currentElapsed, "@2");
                } else {
                    final long sessionId = getSessionId(context);
                    if (-1 == sessionId) {
                        startNewSession(context, current, currentElapsed, "@3");
                    } else {
                        final long subSessionId = beginSubSession(context, current, currentElapsed);
                        // A continued session sends durations of 0, which buildJsonArray leaves
                        // out.
                        IGGAgent.getInstance().onEventDefault(new SessionEvent(1, sessionId, 0, subSessionId, 0));
                    }
                }
            }
        } else {
            //pause
            if (-1 != SharedPref.getLong(context, "sp_key_sub_end_time", -1)) {
                // Already paused with no resume in between, so the stored session is left as is.
                return;
            }
            // Stored first, so a second pause without a resume returns early above.
            SharedPref.putLong(context, "sp_key_sub_end_time", current);
            lastSubEndElapsed = currentElapsed;
            final long sessionId = getSessionId(context);
            final long subSessionId = SharedPref.getLong(context, "sp_key_sub_session_id", -1);
            // Takes the start and clears it, so the same start cannot be counted twice.
            final long subSessionStart = takeSubSessionStart(sessionId, subSessionId);
            if (subSessionStart == -1) {
                // No known start, as after a restart. This resets the
                // duration to 1 ms and reports an end with ids derived from now.
                reportEndWithoutStart(context, current);
            } else {
                // Example: a start at elapsed 10,000 and a pause at 70,000 give 60,000 ms; with
                // 120,000 already stored, the session total becomes 180,000.
                long subSessionDuration = currentElapsed - subSessionStart;
                // A zero or negative length becomes 1, so the duration is still sent.
                if (subSessionDuration <= 0) {
                    subSessionDuration = 1;
                }
                long duration = SharedPref.getLong(context, "sp_key_session_duration", 0) + subSessionDuration;
                SharedPref.putLong(context, "sp_key_session_duration", duration);
                IGGAgent.getInstance().onEventDefault(new SessionEvent(2, sessionId, duration, subSessionId, subSessionDuration));
            }
        }
    }

    public static long getSessionId(Context context) {
        return SharedPref.getLong(context, "sp_key_session_id", -1);
    }

    /**
     * 会话结束
     *
     * @param context Context
     */
    public static void onSessionEnd(Context context) {
        dispatchSessionEvent(context, 2);
    }

    /**
     * 会话开始
     *
     * @param context Context
     */
    public static void onSessionStart(Context context) {
        dispatchSessionEvent(context, 1);
    }


    private static long takeSubSessionStart(long sessionId, long subSessionId) {
        long subSessionStart = subSessionStartElapsed;
        subSessionStartElapsed = -1;
        // The stored start is cleared in every case, and it counts as unknown when either id is
        // missing.
        if (-1 == sessionId || -1 == subSessionId) {
            return -1;
        }
        return subSessionStart;
    }

    private static void reportEndWithoutStart(Context context, long current) {
        SharedPref.putLong(context, "sp_key_session_duration", 1);
        // Uses now as the session id and now + 1 as the sub-session id, the same scheme
        // startNewSession and beginSubSession use.
        IGGAgent.getInstance().onEventDefault(new SessionEvent(2, current, 1, current + 1, 1));
    }

    /**
     * The wall time doubles as the session id, and the summed duration is reset.
     */
    private static void startNewSession(Context context, long sessionId, long currentElapsed, String mark) {
        SharedPref.remove(context, "sp_key_session_duration");
        SharedPref.putLong(context, "sp_key_session_id", sessionId);
        final long subSessionId = beginSubSession(context, sessionId, currentElapsed);
        IGGAgent.getInstance().onEventDefault(new SessionEvent(1, sessionId, 0, subSessionId, 0));
    }

    private static long beginSubSession(Context context, long current, long currentElapsed) {
        SharedPref.remove(context, "sp_key_sub_end_time");
        lastSubEndElapsed = -1;
        subSessionStartElapsed = currentElapsed;
        // Sub-session id is the wall time plus 1, so a new session starting at time 5000 gets
        // sub-session 5001.
        long subSessionId = current + 1;
        SharedPref.putLong(context, "sp_key_sub_session_id", subSessionId);
        return subSessionId;
    }

    private SessionEvent(int type, long sessionId, long sessionDuration,
                         long subSessionId, long subSessionDuration) {
        this.type = type;
        this.sessionId = sessionId;
        this.sessionDuration = sessionDuration;
        this.subSessionId = subSessionId;
        this.subSessionDuration = subSessionDuration;
        // Server time is taken when the event is created, not when it is sent.
        timestamp = ServerTime.getServerTime();
    }

    @Override
    protected JsonArray buildJsonArray(Context context) {
        final JsonArray array = new JsonArray();
        try {
            final JsonObject obj = new JsonObject();
            obj.addProperty("event", "session");
            obj.addProperty("type", type);

            // Durations are sent only when positive, so resume events carry none.
            if (sessionDuration > 0) {
                obj.addProperty("session_duration", sessionDuration);
            }
            // Both ids are sent as strings with a "_n1" suffix.
            obj.addProperty("session_id", String.valueOf(sessionId) + "_n1");


            if (subSessionDuration > 0) {
                obj.addProperty("sub_session_duration", subSessionDuration);
            }
            obj.addProperty("sub_session_id", String.valueOf(subSessionId) + "_n1");
            obj.addProperty("timestamp", timestamp);
            array.add(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }
}
