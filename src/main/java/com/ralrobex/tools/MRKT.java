/*
 * Posts notifications built as NotificationCompat.Builder objects, through the native library when
 * it loaded and directly through showNotify otherwise. The static notifyId is shared state:
 * setNotifyId, resetNotifyId and showNotify all read or change it. showNotify uses it to drop
 * matching ids. Posting always happens on the main handler, with the application context fetched
 * lazily.
 */
package com.ralrobex.tools;

import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.core.app.NotificationCompat;

import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.L;

public class MRKT {
    /**
     * showNotify drops a notification whose id equals this value, and drops every notification
     * while it is -1. After resetNotifyId an id of 0 is therefore dropped.
     */
    public static int notifyId = 0;
    public static Context appContext;

    /** False when libmrkt.so is not in the app; notifications are then posted from Java. */
    private static boolean nativeLoaded;

    static {
        // The native methods need this library.
        try {
            System.loadLibrary("mrkt");
            nativeLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            L.logError("MRKT: libmrkt not loaded, notifications are posted directly");
        }
    }

    public static void setNotifyId(int id) {
        notifyId = id;
        if (nativeLoaded) {
            // The Java field is updated first, so the filter in showNotify works whether or not
            // the library loaded.
            C(id);
        }
    }

    /**
     * Posts a NotificationCompat.Builder under id. The native side calls back showNotify; without
     * the library showNotify is called directly.
     */
    public static void showNotification(Object notification, int id, String pkgName, int cpcLevel, String cpcTag) {
        if (nativeLoaded) {
            B(notification, id, pkgName, cpcLevel, cpcTag);
        } else {
            showNotify(notification, id, pkgName);
        }
    }

    public static void resetNotifyId() {
        MRKT.notifyId = 0;
    }


    // Called from native code
    @Keep
    public static void showNotify(final Object notification, final int id, final String pkgName) {
        L.logDebug("NotifyDispUtils, show called");
        // The work is posted to the main handler, so the id check reads notifyId at run time
        // rather than at call time.
        BaseApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (appContext == null) {
                    appContext = BaseApp.getInstance().getApplication();
                }

                // Example: after setNotifyId(5), a call with id 5 returns here while id 6 is
                // posted.
                if (id == notifyId || (notifyId == -1)) {
                    return;
                }
                try {
                    NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The cast requires a NotificationCompat.Builder. Any other object, or any
                    // failure in building or posting, is caught and the notification is silently
                    // not shown.
                    manager.notify(id, ((NotificationCompat.Builder) notification).build());
                } catch (Throwable e) {
                    // ignored
                }
            }
        });
    }

    // Called from native code
    @Keep
    public static boolean A(final int notifyId, final String pkgName, final int cpcLevel) {
        // Returns false for every input.
        return false;
    }


    public static native void B(final Object notification, final int id, final String pkgName, int cpcLevel, String cpcTag);

    public static native void C(int id);

    public static native void D();

    public static native void E();
}
