package com.standin.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in, not a real SDK: what the ad network SDK stand-ins in stubs/ share. A stand-in
 * network fills every request for an ad unit, unless the unit id is empty or contains "nofill"
 * (so a waterfall on the ad server stand-in can name a network that doesn't fill); callbacks
 * come on the main thread after the call, as a network's would. Full-screen ads are a plain
 * full-screen dialog with a clickable text and a close button; banners and natives a plain view.
 */
public final class StandInAd {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandInAd() {
    }

    public static boolean fills(String unitId) {
        return unitId != null && !unitId.isEmpty() && !unitId.contains("nofill");
    }

    public static void later(Runnable callback) {
        MAIN.post(callback);
    }

    /**
     * Shows a full-screen ad over the activity; onShown runs once it is on screen, onClick when
     * its text is clicked, onClose when it is closed.
     */
    public static Dialog showFullScreen(Activity activity, String label, Runnable onShown, Runnable onClick,
                                        Runnable onClose) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.rgb(0x1e, 0x3a, 0x5f));
        TextView text = (TextView) adView(activity, label, onClick);
        root.addView(text);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        root.addView(close);
        dialog.setContentView(root);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
        onShown.run();
        return dialog;
    }

    /**
     * A banner or native ad: a plain text on a coloured ground, running onClick when clicked.
     */
    public static View adView(Context context, String label, Runnable onClick) {
        TextView view = new TextView(context);
        view.setText("Ad: " + label);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 24, 24, 24);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setOnClickListener(v -> onClick.run());
        return view;
    }
}
