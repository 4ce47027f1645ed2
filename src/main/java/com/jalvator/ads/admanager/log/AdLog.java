/*
 * Gates Android logging behind one process-wide level. Each method prints only when the current
 * LEVEL value is at or below the value of its own level, so raising LEVEL silences every lower
 * level. The two-argument forms prefix the message with the module name in square brackets. LEVEL
 * starts at none, so nothing prints until setLoggingLevel lowers it, apart from the level-change
 * line itself.
 */
package com.jalvator.ads.admanager.log;

import android.util.Log;

/**
 * 广告SDK 内使用的log 工具类
 */
public class AdLog {
    private static final String TAG = AdLog.class.getSimpleName();
    /**
     * Starts at none (6), which is above every real level, so all output is off by default.
     */
    private static LOG_LEVEL LEVEL = LOG_LEVEL.none;

    /**
     * 设置日志 log 等级
     * Set log level
     *
     * @param level LOG_LEVEL
     */
    public static void setLoggingLevel(LOG_LEVEL level) {
        // Logged with no level check, so this line appears even when LEVEL is none.
        android.util.Log.i(TAG, "Changing logging level from :" + LEVEL + ". To:" + level);
        AdLog.LEVEL = level;
    }


    public static LOG_LEVEL getLoggingLevel() {
        return LEVEL;
    }

    public static boolean isShowDLog() {
        // True only for verbose and debug. For example, info has value 3, and 3 <= 2 is false.
        return (LEVEL.getValue() <= LOG_LEVEL.debug.getValue());
    }

    public static void v(String msg) {
        if (LEVEL.getValue() <= LOG_LEVEL.verbose.getValue()) Log.v(TAG, msg);
    }

    public static void v(final String adnModuleName, String msg) {
        if (LEVEL.getValue() <= LOG_LEVEL.verbose.getValue()) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("[");
            stringBuffer.append(adnModuleName);
            stringBuffer.append("] ");
            stringBuffer.append(msg);
            Log.v(TAG, stringBuffer.toString());
        }
    }

    public static void d(String msg) {
        if (isShowDLog()) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Uses the same test as isShowDLog, written inline.
     */
    public static void d(String adnModuleName, String msg) {
        if (LEVEL.getValue() <= LOG_LEVEL.debug.getValue()) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("[");
            stringBuffer.append(adnModuleName);
            stringBuffer.append("] ");
            stringBuffer.append(msg);
            Log.d(TAG, stringBuffer.toString());
        }
    }

    public static void i(String msg) {
        if (LEVEL.getValue() <= LOG_LEVEL.info.getValue()) Log.i(TAG, msg);
    }

    public static void i(String adnModuleName, String msg) {
        if (LEVEL.getValue() <= LOG_LEVEL.info.getValue()) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("[");
            stringBuffer.append(adnModuleName);
            stringBuffer.append("] ");
            stringBuffer.append(msg);
            Log.i(TAG, stringBuffer.toString());
        }
    }

    public static void w(String msg) {
        if (LEVEL.getValue() <= LOG_LEVEL.warning.getValue()) Log.w(TAG, msg);
    }

    public static void w(String adnModuleName, String msg) {
        if (LEVEL.getValue() <= LOG_LEVEL.warning.getValue()) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("[");
            stringBuffer.append(adnModuleName);
            stringBuffer.append("] ");
            stringBuffer.append(msg);
            Log.w(TAG, stringBuffer.toString());
        }
    }

    public static void e(String msg) {
        if (LEVEL.getValue() <= LOG_LEVEL.error.getValue()) Log.e(TAG, msg);
    }

    public static void e(String adnModuleName, String msg) {
        if (LEVEL.getValue() <= LOG_LEVEL.error.getValue()) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("[");
            stringBuffer.append(adnModuleName);
            stringBuffer.append("] ");
            stringBuffer.append(msg);
            Log.e(TAG, stringBuffer.toString());
        }
    }

    /**
     * Ordered by value. A message prints when LEVEL.value is at most the message's level value, so
     * error (5) passes at every level except none (6).
     */
    public enum LOG_LEVEL {
        verbose(1),
        debug(2),
        info(3),
        warning(4),
        error(5),
        none(6);

        private int value;

        LOG_LEVEL(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
