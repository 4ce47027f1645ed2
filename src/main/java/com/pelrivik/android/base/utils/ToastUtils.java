package com.pelrivik.android.base.utils;

import android.widget.Toast;

import androidx.annotation.StringRes;

import com.pelrivik.android.base.BaseApp;

/**
 * Short toasts on the Application context, so no Activity is needed.
 */
public class ToastUtils {

    public static void show(String text) {
        Toast.makeText(BaseApp.getInstance().getApplication(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(@StringRes int resId) {
        Toast.makeText(BaseApp.getInstance().getApplication(), resId, Toast.LENGTH_SHORT).show();
    }
}
