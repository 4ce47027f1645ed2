/*
 * ACRA sender factory whose sender writes each crash report as JSON to one file in the app's
 * private files directory and posts a CrashEvent statistic. Reports whose stack trace contains
 * both given Google Play services markers are dropped. getCrashLogPath creates the temp directory
 * and returns the path that both the writer and getCrashLog use.
 */
package com.cylerix.android.keepclean.util;

import android.content.Context;
import android.text.TextUtils;

import com.cylerix.android.keepclean.statistics.UpEventUtil;
import com.cylerix.android.keepclean.statistics.event.CrashEvent;
import com.syvitia.common.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.acra.ReportField;
import org.acra.config.CoreConfiguration;
import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.sender.ReportSenderFactory;

public class CustomACRACrashSend implements ReportSenderFactory {
    @Override
    public ReportSender create(Context context, CoreConfiguration coreConfiguration) {
        // Each create call returns a new sender. The sender keeps no state of its own.
        return new CustomReportSender();
    }


    class CustomReportSender implements ReportSender {

        @Override
        public void send(Context context, CrashReportData report) throws ReportSenderException {
            String stackTrace = report.getString(ReportField.STACK_TRACE);
            if (isGMSException(stackTrace)) {
                return;
            }

            // writeCrashLog handles its own IO errors, so the event is still sent when the write
            // fails. Errors from toJSON or sendEvent are printed and not rethrown to ACRA.
            try {
                writeCrashLog(context, "\n" + report.toJSON());
                UpEventUtil.sendEvent(new CrashEvent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void writeCrashLog(Context context, String content) {
            if (TextUtils.isEmpty(content)) {
                return;
            }
            String path = getCrashLogPath(context);
            File file = new File(path);
            FileOutputStream fos = null;
            try {
                // The file is replaced each time, so only the latest report is kept.
                if (file.exists()) {
                    file.delete();
                    file.createNewFile();
                }
                fos = new FileOutputStream(file);
                // String.getBytes uses the platform default charset, which is UTF-8 on Android,
                // and that matches the UTF-8 decoding in getCrashLog.
                fos.write(content.getBytes());
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtil.closeQuietly(fos);
            }
        }
    }

    /**
     * Returns null for an empty path, a missing file or an IO error. Otherwise it reads the file
     * into one buffer sized by available() and decodes it as UTF-8.
     */
    public static String getCrashLog(String path) {

        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] bytes = new byte[fis.available()];
            fis.read(bytes);
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(fis);
        }

        return null;
    }

    public static String getCrashLogPath(Context context) {
        // The directory is created on every call, so callers can write to the returned path
        // without setting it up first.
        String path = context.getFilesDir() + "/temp";
        IOUtil.createDirs(path);
        return path + "/log.txt";
    }

    private static boolean isGMSException(String stackTrace) {
        if (TextUtils.isEmpty(stackTrace)) {
            return false;
        }
        // Both substrings must appear in the trace. A trace that only mentions the package is
        // still reported.
        if (stackTrace.contains("com.google.android.gms") && stackTrace.contains("Results have already been set")) {
            return true;
        } else {
            return false;
        }
    }
}
