package com.pelrivik.android.base.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.Locale;

/**
 * Conversions and size texts, mostly through blankj's ConvertUtils. Sizes are bytes and are shown
 * in B/KB/MB/GB (base 1024) with the given number of decimals, e.g. (1572864, 2) gives "1.50MB".
 */
public class ConvertUtils {

    public static Bitmap drawableToBitmap(Drawable drawable) {
        return com.blankj.utilcode.util.ConvertUtils.drawable2Bitmap(drawable);
    }

    public static byte[] drawableToBytes(Drawable drawable, Bitmap.CompressFormat format) {
        return com.blankj.utilcode.util.ConvertUtils.drawable2Bytes(drawable, format, 100);
    }

    public static int dp2px(float dp) {
        return com.blankj.utilcode.util.ConvertUtils.dp2px(dp);
    }

    public static String byte2FitMemorySize(long size, int precision) {
        return com.blankj.utilcode.util.ConvertUtils.byte2FitMemorySize(size, precision);
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, secs);
    }
}
