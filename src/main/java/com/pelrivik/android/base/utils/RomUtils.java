package com.pelrivik.android.base.utils;

import android.text.TextUtils;

/**
 * Vendor ROM checks. EMUI and MIUI are recognised by their version system properties.
 */
public class RomUtils {

    public static boolean isOppo() {
        return DeviceUtils.isOppo();
    }

    public static boolean isVivo() {
        return DeviceUtils.isVivo();
    }

    public static boolean isEmui() {
        return !TextUtils.isEmpty(DeviceUtils.getSystemProperty("ro.build.version.emui"));
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(DeviceUtils.getSystemProperty("ro.miui.ui.version.name"));
    }
}
