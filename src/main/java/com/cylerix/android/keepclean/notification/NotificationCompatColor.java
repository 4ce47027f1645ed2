/*
 * Reads the text colours of the platform's own notification template once and caches them in a
 * single instance, so custom RemoteViews layouts can be recoloured to match. from() builds that
 * instance, whose constructor calls readTemplateColors. readTemplateColors starts from the
 * notification text appearance styles and, on Android N and later, replaces them with the colours
 * of a real template that it inflates and searches for marker texts. isEnabled decides from night
 * mode or the title colour's luminance whether recolouring is needed, and the two setters apply
 * the cached colours to one view of a RemoteViews.
 */
package com.cylerix.android.keepclean.notification;

import android.app.Notification;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pelrivik.android.base.BaseApp;

/**
 * Gives custom notification layouts the text colours of the system's own notification template,
 * so their text stays readable on ROMs or night modes with a dark notification background.
 */
public class NotificationCompatColor {

    /**
     * Marker texts put into the template's title and text, so findText can tell those two
     * TextViews apart by their content.
     */
    private static final String TITLE = "notification_compat_color_title";
    private static final String CONTENT = "notification_compat_color_content";

    /**
     * Built lazily by from() and never reassigned afterwards, so colours read on first use stay
     * for the life of the process.
     */
    private static NotificationCompatColor instance;

    private final int titleColor;
    private final int contentColor;

    private NotificationCompatColor(Context context) {
        int[] colors = readTemplateColors(context);
        titleColor = colors[0];
        contentColor = colors[1];
    }

    /**
     * Synchronized so that two threads calling at once build only one instance; it is built from
     * the application context, not the caller's.
     */
    public static synchronized NotificationCompatColor from(Context context) {
        if (instance == null) {
            instance = new NotificationCompatColor(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * True when the system notification text is light (dark background), which the layouts'
     * fixed dark text colours don't suit.
     */
    public static boolean isEnabled() {
        Context context = BaseApp.getInstance().getApplication();
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Night mode alone turns recolouring on; otherwise the title colour decides, and calling
        // from() here may build the instance.
        return night == Configuration.UI_MODE_NIGHT_YES || isLight(from(context).titleColor);
    }

    public void setTitleTextColor(RemoteViews views, int viewId) {
        views.setTextColor(viewId, titleColor);
    }

    public void setContentTextColor(RemoteViews views, int viewId) {
        views.setTextColor(viewId, contentColor);
    }

    private static boolean isLight(int color) {
        // Weighted luminance scaled to 0..1; white gives 1.0 (light), pure red 0.299 (dark), and
        // mid grey 128,128,128 gives about 0.502 (light).
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5;
    }

    /**
     * Inflates the system template of a plain notification and reads its title and text colours;
     * falls back to the platform notification text appearances.
     */
    private static int[] readTemplateColors(Context context) {
        // Index 0 is the title colour and index 1 the content colour; these style colours remain
        // whenever the template lookup fails.
        int[] colors = {styleColor(context, android.R.style.TextAppearance_Material_Notification_Title),
                styleColor(context, android.R.style.TextAppearance_Material_Notification)};
        // Notification.Builder.createContentView exists only from Android N, so older versions
        // keep the style colours.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return colors;
        }
        try {
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(TITLE)
                    .setContentText(CONTENT);
            RemoteViews template = builder.createContentView();
            // Inflates the template into a throwaway FrameLayout, only so its TextViews can be
            // read.
            View view = template.apply(context, new FrameLayout(context));
            TextView title = findText(view, TITLE);
            TextView content = findText(view, CONTENT);
            if (title != null) {
                colors[0] = title.getCurrentTextColor();
            }
            if (content != null) {
                colors[1] = content.getCurrentTextColor();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return colors;
    }

    private static int styleColor(Context context, int style) {
        // Falls back to black when the style has no textColor; the TypedArray is recycled once the
        // colour has been read.
        TypedArray a = context.obtainStyledAttributes(style, new int[]{android.R.attr.textColor});
        int color = a.getColor(0, Color.BLACK);
        a.recycle();
        return color;
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView) {
            // contentEquals compares characters, so a TextView holding styled text still matches;
            // a non-matching TextView returns null, and the parent goes on to its next child.
            return text.contentEquals(((TextView) view).getText()) ? (TextView) view : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first search: the first match in child order wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
