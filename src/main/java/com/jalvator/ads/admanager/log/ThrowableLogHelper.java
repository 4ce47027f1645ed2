/*
 * Turns a throwable's full stack trace, as printStackTrace writes it, into a String; a null
 * throwable gives null.
 */
package com.jalvator.ads.admanager.log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class ThrowableLogHelper {
    public static String stackTraceToString(final Throwable throwable) {
        String msg = null;
        if (throwable == null) {
            return null;
        }
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Closing a ByteArrayOutputStream does not clear its buffer, so toString below still
            // reads the whole trace.
            throwable.printStackTrace(new PrintStream(baos));
        } finally {
            try {
                baos.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        msg = baos.toString();
        return msg;
    }
}
