/*
 * Holds one process-wide static flag, false until some code sets it.
 */
package com.cylerix.android.keepclean.notification;

public class RemoteTest {
    public static boolean enabled;
}
