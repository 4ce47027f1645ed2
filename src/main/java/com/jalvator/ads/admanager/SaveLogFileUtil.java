/*
 * Appends timestamped text entries to AdLog.txt in the app's external files directory, only while
 * the static enabled flag is true. Each call opens, appends to and closes the file, and any
 * failure is printed and swallowed.
 */
package com.jalvator.ads.admanager;

import android.annotation.SuppressLint;
import android.content.Context;

import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveLogFileUtil {
    /**
     * Public mutable switch that defaults to false, so writeLog is a no-op until a caller sets it.
     */
    public static boolean enabled = false;

    @SuppressLint("SimpleDateFormat")
    public static void writeLog(String logsss) {
        try {
            if (!enabled) {
                return;
            }

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
            String date = simpleDateFormat.format(new Date());
            // Entry layout: the timestamp, " : ", a newline, the message, then a blank line
            // separating entries.
            String content = date + " : \n" + logsss + "\n\n";

            Context context = OptAdGlobalConfig.getInstance().getContext();
            File dir = context.getExternalFilesDir("");// 获取含有自定义内容的私有目录
            File file = new File(dir, "AdLog.txt");
            if (!file.exists()) {
                file.createNewFile();
            }

            // Mode "rwd" writes content changes to storage synchronously. The seek to the current
            // length makes each write an append.
            RandomAccessFile mmOutStream = new RandomAccessFile(file, "rwd");
            mmOutStream.seek(file.length());
            mmOutStream.write(content.getBytes());
            mmOutStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
