/*
 * Static helpers that read device state for the notification code: the screen width and dp
 * conversion in pixels, the CPU temperature in °C, and the fraction of memory in use. The methods
 * share no state and can be called in any order. The temperature and memory reads catch their
 * failures and return 0, and isTemperatureComfortable is meant to judge a value returned by
 * getCpuTemperature.
 */
package com.cylerix.android.keepclean.notification.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;

public class CleanToolUtils {

    /**
     * 获取屏幕的宽度
     */
    public static int getScreenWidth(Activity context) {
        int mScreenWidth;
        // Before API 17 the system resource metrics are used directly. From API 17 the activity's
        // default display is asked for its size, and any exception there falls back to the same
        // system metrics.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        } else {
            try {
                Display display = context.getWindowManager().getDefaultDisplay();
                Point outSize = new Point();
                display.getSize(outSize);
                mScreenWidth = outSize.x;
            } catch (Exception e) {
                mScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            }
        }
        return mScreenWidth;
    }

    /**
     * Uses the system density and truncates toward zero, so 3 dp at density 2.75 gives 8.25 and
     * returns 8.
     */
    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    public static float getCpuTemperature() {
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            // Waits for cat to exit before reading, so the whole output is ready. Only its first
            // line is parsed.
            process = Runtime.getRuntime().exec("cat sys/class/thermal/thermal_zone0/temp");
            process.waitFor();
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = bufferedReader.readLine();
            // On empty output the reader is closed here, then parseFloat(null) throws and the
            // catch returns 0.
            if (line == null) {
                bufferedReader.close();
            }
            float temp = Float.parseFloat(line);
            // Divides by ten until the value is at most 100. For example, 45300 becomes 4530, then
            // 453, then 45.3.
            while (temp > 100) {
                temp = temp / 10.0f;
            }
            //单位摄氏度
            float cTemp = new BigDecimal(temp).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            // cTemp was rounded half up to one decimal just above, so 45.25 becomes 45.3.
            return cTemp;
        } catch (Throwable e) {
            return 0;
        } finally {
            // The process is destroyed before the reader is closed. If destroy throws, the reader
            // is still closed before the throwable propagates.
            if (process != null) {
                try {
                    process.destroy();
                } catch (Throwable e) {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException ignored) {
                        }
                    }
                    throw e;
                }
            }
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    public static float getMemoryUsageRatio(Context context) {
        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            long totalMem = memoryInfo.totalMem, availMem = memoryInfo.availMem;
            // Used share is 1 - avail/total, with a zero total giving 0. For example, 3 GB free of
            // 8 GB returns 0.625.
            return totalMem == 0 ? 0f : 1f - availMem * 1f / totalMem;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return 0f;
        }
    }

    public static boolean isTemperatureComfortable(float temperature) {
        // Both bounds are exclusive, so 25, 70 and the 0 from a failed read all count as not
        // comfortable.
        return temperature > 25 && temperature < 70;
    }
}
