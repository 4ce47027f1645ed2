/*
 * Hosts the feedback page by passing the launching intent's extras unchanged to a
 * TicketFeedbackFragment in the frame container. It then tints the status bar white and requests
 * dark status bar icons. On Android 5.0 and above the window draws the bar background itself. On
 * 4.4 the bar is made translucent, a placeholder view of status-bar height is colored underneath
 * it, and the content is padded so it does not slide under the bar. Errors while styling are
 * printed and ignored, so the page still shows.
 */
package com.syvitia.common.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Method;

public class TicketFeedbackActivity extends AppCompatActivity {
    /**
     * The placeholder gets this id so a later call can find and reuse it instead of adding a
     * second one.
     */
    private static final int statusBarViewId = R.id.statusbarutil_fake_status_bar_view;
    private TicketFeedbackFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tf_feedback);
        Bundle bundle = getIntent().getExtras();
        // Extras may be null; the fragment then has no arguments and finishes this activity once
        // its view is created.
        fragment = TicketFeedbackFragment.newInstance(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_web, fragment);
        // Allowing state loss lets the commit run even after the activity state was saved, at the
        // cost that the transaction may be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();

        // Alpha 0 keeps the white exactly as given. The flag pair also tells applyStatusBar to
        // request dark text on the manufacturer-specific path.
        applyStatusBar(this, getWindow(), ContextCompat.getColor(this, android.R.color.white), 0, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * statusFontColor holds system UI visibility flags, not a color. Only the exact full-screen
     * plus light-status-bar pair counts as dark text.
     */
    private void applyStatusBar(Context context, Window window, @ColorInt int color, int statusBarAlpha, int statusFontColor) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //21表示5.0
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(blendColor(color, statusBarAlpha));
                // MANUFACTURER can be null or empty, so an empty string stands in and the
                // comparison below cannot throw.
                String manufacturer = !TextUtils.isEmpty(android.os.Build.MANUFACTURER) ? android.os.Build.MANUFACTURER.trim() : "";
                if (manufacturer.equalsIgnoreCase("xiaomi")) {
                    // That vendor's system reads its own window flag for status bar text color, so
                    // it is set by reflection in addition to the standard flags.
                    setMiuiStatusBarDarkMode((Activity) context, statusFontColor == (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
                }
                window.getDecorView().setSystemUiVisibility(statusFontColor);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                ViewGroup contentView = (ViewGroup) window.getDecorView();
                // Reusing the placeholder from an earlier call keeps repeated styling from
                // stacking several bars.
                View statusBarTempView = contentView.findViewById(statusBarViewId);
                if (statusBarTempView != null) {
                    if (statusBarTempView.getVisibility() == View.GONE) {
                        statusBarTempView.setVisibility(View.VISIBLE);
                    }
                    statusBarTempView.setBackgroundColor(blendColor(color, statusBarAlpha));
                } else {
                    contentView.addView(createStatusBarView(context, color, statusBarAlpha));
                }
                // Without this, content drawn under the translucent bar would sit beneath the
                // placeholder.
                adjustContentPadding(window);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static void adjustContentPadding(Window window) {
        ViewGroup content = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
        if (content != null) {
            if (content.getChildCount() > 0) {
                int count = content.getChildCount();
                // Only direct children of the content frame that are ViewGroups are adjusted; leaf
                // views are left alone.
                for (int i = 0; i < count; i++) {
                    View childView = content.getChildAt(i);
                    if (childView instanceof ViewGroup) {
                        //让内容布局避开状态栏
                        childView.setFitsSystemWindows(true);
                        ((ViewGroup) childView).setClipToPadding(true);
                    }
                }
            }
        }
    }

    //创建一个高度为状态栏高度的view用来占位
    private View createStatusBarView(Context context, @ColorInt int color, int statusBarAlpha) {
        View statusBarView = new View(context);
        // The height is the system status bar height in pixels, so the placeholder covers exactly
        // the area behind the translucent bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(context));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(blendColor(color, statusBarAlpha));
        statusBarView.setId(statusBarViewId);
        return statusBarView;
    }


    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // The lookup uses the platform's own dimension by name. If it is absent the identifier is
        // 0 and getDimensionPixelSize throws, which applyStatusBar catches on the 4.4 path.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    //修改小米手机状态栏字体颜色的黑色透明模式与白色透明模式的切换方法如下：
    private void setMiuiStatusBarDarkMode(Activity activity, boolean darkMode) {
        Window window = activity.getWindow();
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            Class<?> layoutParams = null;
            try {
                // This class and the setExtraFlags method exist only on that vendor's system.
                // Elsewhere forName or getMethod throws, and the exception is printed and ignored.
                layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                // The field is static, so the object passed to getInt is not used for the lookup.
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                //深色字体时设置该标志位，否则清除该标志位
                if (darkMode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private int blendColor(@ColorInt int color, int statusBarAlpha) {
        // Alpha 0 returns the color untouched, including its own alpha byte. Any other value
        // darkens the channels and forces full opacity.
        if (statusBarAlpha == 0) {
            return color;
        }
        // Each channel is scaled toward black by 1 - alpha/255 and rounded. For example, white
        // with alpha 112 gives a = 143/255, so each channel becomes (int)(255 × 143/255 + 0.5) =
        // 143, and the result is 0xFF8F8F8F.
        float a = 1f - statusBarAlpha / 255f;
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        red = (int) (red * a + 0.5);
        green = (int) (green * a + 0.5);
        blue = (int) (blue * a + 0.5);
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }
}
