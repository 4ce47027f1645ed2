package com.pelrivik.android.keepfile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.L;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Tracks whether the screen is on and runs pushes that wait for the next screen-on. It registers
 * itself with the application when the class is first used (SCREEN_ON/OFF can't be declared in
 * the manifest).
 */
public class ScreenOnReceiver extends BroadcastReceiver {

    public static volatile boolean isScreenOn;
    /** Time of the last screen-on in ms; 0 if the screen was already on at start. */
    public static long screenOnTime;

    /** One pending task per tag; a newer task replaces an older one with the same tag. */
    private static final Map<String, Function0<Unit>> pending = new LinkedHashMap<>();

    static {
        Context context = BaseApp.getInstance().getApplication();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        isScreenOn = pm == null || pm.isInteractive();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(new ScreenOnReceiver(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            synchronized (pending) {
                isScreenOn = true;
            }
            screenOnTime = System.currentTimeMillis();
            runPending();
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            isScreenOn = false;
        }
    }

    /**
     * Runs the task now on the main thread when the screen is on, else at the next screen-on.
     */
    public static void runOnScreenOn(String tag, Function0<Unit> task) {
        synchronized (pending) {
            if (isScreenOn) {
                BaseApp.post(task::invoke);
                return;
            }
            L.logDebug("ScreenOnReceiver: " + tag + " waits for screen on");
            pending.put(tag, task);
        }
    }

    /**
     * Drops the tasks waiting for screen-on (the user has opened the app).
     */
    public static void resetScreenOn() {
        synchronized (pending) {
            pending.clear();
        }
    }

    private static void runPending() {
        Function0<?>[] tasks;
        synchronized (pending) {
            tasks = pending.values().toArray(new Function0<?>[0]);
            pending.clear();
        }
        for (Function0<?> task : tasks) {
            BaseApp.post(task::invoke);
        }
    }
}
