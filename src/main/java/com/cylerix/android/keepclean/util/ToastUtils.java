/*
 * Shows toasts through the application context held by BaseApp. On API 30 and above, the public
 * text methods show a plain system toast and return early. Below API 30, showToast cancels the
 * toast kept in currentToast and shows a new one with the custom view_toast_layuot view, so quick
 * successive calls replace each other instead of queuing. showCenterToast and the two feedback
 * methods build their toast directly without currentToast; the feedback ones use the caller's
 * context and a centered icon-and-message layout.
 */
package com.cylerix.android.keepclean.util;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.BaseApp;

public class ToastUtils {
    /**
     * Last toast shown by showToast, kept only so the next call can cancel it; the API 30+
     * branches and the centered and feedback toasts never touch it.
     */
    private static Toast currentToast;

    public static void showShortToastRes(int resid) {
        // On API 30 and above the custom-view path in showToast is skipped, and any failure,
        // including a missing resource id, is printed and swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                String text = BaseApp.getInstance()
                        .getApplication()
                        .getResources()
                        .getString(resid);
                Toast.makeText(BaseApp.getInstance()
                        .getApplication(), text, Toast.LENGTH_SHORT).show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return;
        }
        String text = BaseApp.getInstance()
                .getApplication()
                .getResources()
                .getString(resid);
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Toast.makeText(BaseApp.getInstance()
                        .getApplication(), text, Toast.LENGTH_SHORT).show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return;
        }
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Toast.makeText(BaseApp.getInstance()
                        .getApplication(), text, Toast.LENGTH_LONG).show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return;
        }
        showToast(text, Toast.LENGTH_LONG);
    }

    public static void showLongToastRes(int resid) {
        // Unlike the other API 30+ branches, this one has no try block, so a bad resource id
        // throws to the caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Toast.makeText(BaseApp.getInstance()
                    .getApplication(), BaseApp.getInstance()
                    .getApplication()
                    .getResources()
                    .getString(resid), Toast.LENGTH_LONG).show();
            return;
        }
        // getText keeps any styling in the resource, which the custom view's TextView can render;
        // the API 30+ branch above uses the plain string.
        CharSequence text = BaseApp.getInstance()
                .getApplication()
                .getResources()
                .getText(resid);
        showToast(text, Toast.LENGTH_LONG);
    }


    private static void showToast(CharSequence text, int duration) {
        // Cancelling first means at most one custom toast from this path is visible or queued at a
        // time.
        if (currentToast != null) {
            currentToast.cancel();
        }
        // makeText supplies the context and duration; its default view is then replaced by the
        // inflated custom view.
        currentToast = Toast.makeText(BaseApp.getInstance()
                .getApplication(), text, duration);
        View view = createToastView(BaseApp.getInstance()
                .getApplication(), text);
        currentToast.setView(view);
        currentToast.show();
    }

    private static View createToastView(Context context, CharSequence text) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because a toast view has no container; the text goes into
        // p_view_toast_message.
        View v = inflate.inflate(R.layout.view_toast_layuot, null);
        TextView tv = (TextView) v.findViewById(R.id.p_view_toast_message);
        tv.setText(text);
        return v;
    }

    public static void showCenterToast(String text) {
        Toast toast = Toast.makeText(BaseApp.getInstance()
                .getApplication(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showFeedbackFailureToast(Context context) {
        // The empty text is never displayed, because setView below replaces the default view with
        // the feedback layout.
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_toast_feedback,
                null);

        TextView text = (TextView) layout.findViewById(R.id.tvMessage);
        ImageView image = (ImageView) layout.findViewById(R.id.ivTip);

        text.setText(R.string.Sidebar_Feedback_SubmitFailure);
        image.setImageResource(R.drawable.ic_failure);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.show();
    }

    public static void showFeedbackSuccessToast(Context context) {
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_toast_feedback,
                null);

        TextView text = (TextView) layout.findViewById(R.id.tvMessage);
        ImageView image = (ImageView) layout.findViewById(R.id.ivTip);
        text.setText(R.string.Sidebar_Feedback_SubmitSuccess);
        image.setImageResource(R.drawable.ic_success);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.show();
    }
}
