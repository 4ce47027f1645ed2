package com.pelrivik.android.keepfile.uitls;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Calendar helpers for the storage charts. Every method takes epoch milliseconds and works in the
 * device time zone; the start and end methods return milliseconds too (callers divide by 1000
 * for the stored seconds). An end is the last millisecond of its period.
 */
public class DateUtils {

    private static Calendar calendarOf(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    // Clears minutes, seconds and milliseconds.
    private static void truncateToHour(Calendar calendar) {
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private static void truncateToDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        truncateToHour(calendar);
    }

    //-------------------------------------------------------- period bounds

    public static long startOfHour(long millis) {
        Calendar calendar = calendarOf(millis);
        truncateToHour(calendar);
        return calendar.getTimeInMillis();
    }

    public static long endOfHour(long millis) {
        Calendar calendar = calendarOf(startOfHour(millis));
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        return calendar.getTimeInMillis() - 1;
    }

    public static long startOfDay(long millis) {
        Calendar calendar = calendarOf(millis);
        truncateToDay(calendar);
        return calendar.getTimeInMillis();
    }

    public static long endOfDay(long millis) {
        Calendar calendar = calendarOf(startOfDay(millis));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    /**
     * The week starts on the locale's first day of the week (Sunday or Monday).
     */
    public static long startOfWeek(long millis) {
        Calendar calendar = calendarOf(millis);
        truncateToDay(calendar);
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -offset);
        return calendar.getTimeInMillis();
    }

    public static long endOfWeek(long millis) {
        Calendar calendar = calendarOf(startOfWeek(millis));
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        return calendar.getTimeInMillis() - 1;
    }

    public static long startOfMonth(long millis) {
        Calendar calendar = calendarOf(millis);
        truncateToDay(calendar);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    public static long endOfMonth(long millis) {
        Calendar calendar = calendarOf(startOfMonth(millis));
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    public static long getYearStart(long millis) {
        Calendar calendar = calendarOf(millis);
        truncateToDay(calendar);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTimeInMillis();
    }

    public static long getYearEnd(long millis) {
        Calendar calendar = calendarOf(getYearStart(millis));
        calendar.add(Calendar.YEAR, 1);
        return calendar.getTimeInMillis() - 1;
    }

    //-------------------------------------------------------- field values

    /**
     * Hour of the day, 0..23.
     */
    public static int hour(long millis) {
        return calendarOf(millis).get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Day of the month, 1..31.
     */
    public static int getDayOfMonth(long millis) {
        return calendarOf(millis).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Day of the week as Calendar.DAY_OF_WEEK, 1 (Sunday) .. 7 (Saturday).
     */
    public static int getDayOfWeek(long millis) {
        return calendarOf(millis).get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Zero-based month, 0 (January) .. 11, as the year chart expects; callers add 1 for display.
     */
    public static int getMonth(long millis) {
        return calendarOf(millis).get(Calendar.MONTH);
    }

    public static int getYear(long millis) {
        return calendarOf(millis).get(Calendar.YEAR);
    }

    //-------------------------------------------------------- labels

    // A new formatter per call, because SimpleDateFormat is not thread safe.
    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * For example "2024.03.05".
     */
    public static String formatDayDate(long millis) {
        return format("yyyy.MM.dd", millis);
    }

    /**
     * For example "2024.03".
     */
    public static String formatMonthDate(long millis) {
        return format("yyyy.MM", millis);
    }
}
