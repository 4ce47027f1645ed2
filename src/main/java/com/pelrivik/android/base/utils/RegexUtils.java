package com.pelrivik.android.base.utils;

import java.util.regex.Pattern;

public class RegexUtils {
    // Two or more dot-separated parts, each a letter followed by letters, digits or '_'.
    private static final Pattern PACKAGE_NAME =
            Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]*(\\.[a-zA-Z][a-zA-Z0-9_]*)+$");

    public static boolean isEmail(String text) {
        return com.blankj.utilcode.util.RegexUtils.isEmail(text);
    }

    /**
     * Whether name has the form of an Android package name, e.g. "com.example.app".
     */
    public static boolean isPackageName(String name) {
        return name != null && PACKAGE_NAME.matcher(name).matches();
    }
}
