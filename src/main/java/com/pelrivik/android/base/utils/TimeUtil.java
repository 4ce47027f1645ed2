package com.pelrivik.android.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts in the device's time zone: dates as "yyyy-MM-dd", times as "HH:mm".
 */
public class TimeUtil {
    private static final String DATE = "yyyy-MM-dd";
    private static final String TIME = "HH:mm";

    /**
     * Callers pass both epoch milliseconds and epoch seconds to formatDate and formatDateTime.
     * Values below 10^11 (1973 in milliseconds, year 5138 in seconds) are taken as seconds.
     */
    private static long toMillis(long time) {
        return time < 100_000_000_000L ? time * 1000 : time;
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDate(long time) {
        return format(DATE, toMillis(time));
    }

    public static String formatDateTime(long time) {
        return format(DATE + " " + TIME, toMillis(time));
    }

    public static String formatTime(long millis) {
        return format(TIME, millis);
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getToday() {
        return format(DATE, System.currentTimeMillis());
    }

    /**
     * Today as "yyyyMMdd".
     */
    public static String getTodayDate() {
        return format("yyyyMMdd", System.currentTimeMillis());
    }

    /**
     * Millis at 00:00 of a "yyyy-MM-dd" day; 0 when day does not parse.
     */
    public static long getDayStartTime(String day) {
        try {
            return new SimpleDateFormat(DATE, Locale.getDefault()).parse(day).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
