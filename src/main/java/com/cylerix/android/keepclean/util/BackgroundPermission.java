package com.cylerix.android.keepclean.util;

/**
 * Whether the app may start activities from the background (the vendor "background pop-up"
 * permission); CANNOT_JUDGE when the ROM gives no way to tell.
 */
public enum BackgroundPermission {
    YES,
    NO,
    CANNOT_JUDGE
}
