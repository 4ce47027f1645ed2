package com.pelrivik.android.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;

/**
 * Glide loads into ImageViews. The forms without a Context bind the request to the view.
 */
public class GlideUtils {

    public static void loadImage(String path, ImageView imageView) {
        Glide.with(imageView).load(path).into(imageView);
    }

    /**
     * model is anything Glide loads: a path, a File, a Uri, image bytes...
     */
    public static void loadImage(Context context, Object model, ImageView imageView) {
        Glide.with(context).load(model).into(imageView);
    }

    public static void loadResource(Context context, @DrawableRes int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    public static void loadBitmap(Context context, Bitmap bitmap, ImageView imageView) {
        Glide.with(context).load(bitmap).into(imageView);
    }

    /**
     * Shows a random light color until the image is loaded.
     */
    public static void loadRandomPlaceholder(String path, ImageView imageView) {
        Glide.with(imageView).load(path)
                .placeholder(new ColorDrawable(RandomColorUtils.getRandomColor()))
                .into(imageView);
    }

    public static void loadRandomPlaceholder(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path)
                .placeholder(new ColorDrawable(RandomColorUtils.getRandomColor()))
                .into(imageView);
    }

    public static void loadWithPlaceholder(Context context, String path, ImageView imageView,
                                           @DrawableRes int placeholder) {
        Glide.with(context).load(path).placeholder(placeholder).into(imageView);
    }

    /**
     * Does nothing when imageView is null (a recycled pager page may have none).
     */
    public static void loadWithPlaceholder(String path, ImageView imageView, @DrawableRes int placeholder) {
        if (imageView == null) {
            return;
        }
        Glide.with(imageView).load(path).placeholder(placeholder).into(imageView);
    }
}
