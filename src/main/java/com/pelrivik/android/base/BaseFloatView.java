package com.pelrivik.android.base;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A view shown in its own overlay window (needs the draw-over-other-apps permission). The
 * constructor inflates getLayoutResourceId and creates the window layout params, which
 * subclasses adjust through getLayoutParams before addToWindowDelayed.
 */
public abstract class BaseFloatView extends FrameLayout {

    private final WindowManager windowManager;
    private boolean added;

    private final Runnable addRunnable = new Runnable() {
        @Override
        public void run() {
            if (!added) {
                windowManager.addView(BaseFloatView.this, getLayoutParams());
                added = true;
            }
        }
    };

    /**
     * A null context falls back to the application context.
     */
    public BaseFloatView(Context context) {
        super(context != null ? context : BaseApp.getInstance().getApplication());
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        setLayoutParams(new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                type, 0, PixelFormat.TRANSLUCENT));
        // 0 means no layout
        if (getLayoutResourceId() != 0) {
            View.inflate(getContext(), getLayoutResourceId(), this);
        }
    }

    protected abstract int getLayoutResourceId();

    /**
     * Called when the back key is released while the window has focus.
     */
    protected abstract void onBackKeyPressed();

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        return (WindowManager.LayoutParams) super.getLayoutParams();
    }

    /**
     * Adds the view to the window on the next main-loop pass. Does nothing if it is already added.
     */
    public void addToWindowDelayed() {
        BaseApp.post(addRunnable);
    }

    /**
     * Cancels a pending add and removes the view if it was added. Safe to call more than once.
     */
    public void removeFromWindow() {
        BaseApp.getMainHandler().removeCallbacks(addRunnable);
        if (added) {
            windowManager.removeView(this);
            added = false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackKeyPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
