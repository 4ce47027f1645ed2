package com.pelrivik.android.base.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.DrawableRes;

public class BitmapUtil {

    public static Bitmap decodeResource(Resources res, @DrawableRes int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    /**
     * Decodes image bytes and scales the result to width x height. Null when bytes is null or
     * empty or cannot be decoded.
     */
    public static Bitmap bytesToBitmap(byte[] bytes, int width, int height) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
