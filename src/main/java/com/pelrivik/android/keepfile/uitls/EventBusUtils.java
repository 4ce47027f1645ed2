/*
 * Thin wrappers around the default greenrobot EventBus that log each posted event and skip
 * registering a subscriber that is already registered.
 */
package com.pelrivik.android.keepfile.uitls;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {

    public static void post(Object event) {
        // toString is called on the event, so a null event throws here before posting.
        Log.d("EventBusUtils", event.toString());
        EventBus.getDefault().post(event);
    }

    public static void register(Object object) {
        // EventBus throws if an object registers twice, so this check makes repeated calls
        // harmless.
        if (!EventBus.getDefault().isRegistered(object)) {
            Log.e("EventBusUtils", "register: 注册成功");
            EventBus.getDefault().register(object);
        } else {
            Log.e("EventBusUtils", "register: 注册失败");
        }
    }

    public static void unregister(Object object) {
        EventBus.getDefault().unregister(object);
    }
}
