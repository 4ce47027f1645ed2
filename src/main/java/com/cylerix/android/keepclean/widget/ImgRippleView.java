/*
 * Shows a repeating ripple. While running, a self-posting Runnable adds a Shield every speed
 * milliseconds, and each Shield draws the bitmap centred in the view, growing from initialWidth
 * toward maxRadius while it fades. onSizeChanged and setCenterOffset rebuild rect, the base
 * rectangle every Shield scales from. onDraw removes shields older than duration and keeps
 * redrawing every 10 ms while any remain. stop lets current shields finish without adding new
 * ones, and release removes the pending tick.
 */
package com.cylerix.android.keepclean.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cylerix.android.keepfile.R;
import com.blankj.utilcode.util.ConvertUtils;
import com.pelrivik.android.base.utils.BitmapUtil;
import com.pelrivik.android.base.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImgRippleView extends View {

    private Paint paint;

    private Bitmap bitmap;
    private Rect rect;

    private float maxRadius;

    private List<Shield> shields = new ArrayList<>();
    private long lastShieldTime;
    private float initialWidth = 0;
    private float initialHeight = 0;
    /**
     * With the default duration of 3500 and speed of 1000, at most four shields are alive at once.
     */
    private long duration = 3500;
    private int speed = 1000;
    private boolean running;
    private boolean maxRadiusSet;
    private float maxRadiusRate = 1.0f;
    private int centerOffset;

    private Runnable ticker = new Runnable() {
        public void run() {
            // Checking running here is what ends the loop: after stop, the next tick neither adds
            // a shield nor posts itself again.
            if (running) {
                addShield();
                postDelayed(ticker, speed);
            }
        }
    };

    public ImgRippleView(Context context) {
        super(context);
        initView();
    }

    public ImgRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DeviceUtils.dpToPx(2.0F));
        setInitialSize(ConvertUtils.dp2px(140.0F), ConvertUtils.dp2px(140.0F));

        bitmap = BitmapUtil.decodeResource(getResources(), R.mipmap.home_ring_02);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // After setMaxRadius, size changes recompute only rect; maxRadius stays as set.
        updateRect();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Iterator<Shield> it = shields.iterator();
        Shield shield;
        while (it.hasNext()) {
            shield = it.next();
            // Expired shields are removed through the iterator, which is what allows removal while
            // looping over the list.
            if (System.currentTimeMillis() - shield.startTime < duration) {
                paint.setAlpha(shield.getAlpha());
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, null, shield.getRect(), paint);
                }
            } else {
                it.remove();
            }
        }

        // This self-scheduled redraw drives the animation. Once the list is empty, drawing stops
        // until addShield invalidates again.
        if (shields.size() > 0) {
            postInvalidateDelayed(10);
        }
    }

    public void setBitmapResource(int resId) {
        bitmap = BitmapUtil.decodeResource(getResources(), resId);
    }


    public void setCenterOffset(int centerOffset) {
        this.centerOffset = centerOffset;
        updateRect();
    }


    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * 设置初始宽高
     */
    public void setInitialSize(float width, float height) {
        // This does not rebuild rect, so a new size applies only at the next size change or
        // setCenterOffset.
        this.initialWidth = width;
        this.initialHeight = height;
    }

    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
        maxRadiusSet = true;
    }

    public void setMaxRadiusRate(float maxRadiusRate) {
        this.maxRadiusRate = maxRadiusRate;
    }


    public void setSpeed(int speed) {
        this.speed = speed;
    }


    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    private void addShield() {
        long createTime = System.currentTimeMillis();
        // Drops any call that arrives within speed ms of the last shield, so two shields never
        // start closer together than that.
        if (createTime - lastShieldTime < speed) {
            return;
        }

        shields.add(new Shield());

        invalidate();
        lastShieldTime = createTime;
    }

    private void updateRect() {
        float x = (getWidth() - initialWidth) / 2;
        // centerOffset is taken in dp and moves the box down; apart from that, an initialWidth by
        // initialHeight box is centred in the view.
        float y = (getHeight() - initialHeight) / 2 + ConvertUtils.dp2px(centerOffset);
        rect = new Rect((int) x, (int) y, (int) (x + initialWidth), (int) (y + initialHeight));
        // Unless set, maxRadius scales with view width. A width of 360 at rate 1.0 gives 360.
        if (!maxRadiusSet) {
            maxRadius = getWidth() * maxRadiusRate;
        }
    }

    public void release() {
        try {
            removeCallbacks(ticker);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void start() {
        if (!running) {
            running = true;
            ticker.run();
        }
    }

    public void stop() {
        running = false;
    }

    private class Shield {

        private RectF rect;


        float getRadius() {
            // Grows linearly with elapsed time. Halfway through, with initialWidth 140 and
            // maxRadius 360, the value is 250.
            return initialWidth + getProgress(true) * (maxRadius - initialWidth);
        }

        int getAlpha() {
            // Alpha starts at 127 and reaches 0 at 1/1.4 of duration. With a duration of 3500 ms,
            // the shield turns invisible after 2500 ms while it is still growing.
            return (int) ((1 - getProgress(false)) * 127.5f);
        }

        float getProgress(boolean linear) {
            float progress = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            if (linear) {
                return progress;
            } else {
                return Math.min(progress * 1.4f, 1);
            }
        }

        private long startTime;

        Shield() {
            new Matrix();
            rect = new RectF();
            startTime = System.currentTimeMillis();
        }

        public RectF getRect() {
            float radius = getRadius();
            // The value named radius is used as the width, and the height keeps rect's aspect
            // ratio; this needs rect to have been built by updateRect.
            float height = ImgRippleView.this.rect.height() * radius / ImgRippleView.this.rect.width();

            float x = ImgRippleView.this.rect.centerX() - radius / 2;
            float y = ImgRippleView.this.rect.centerY() - height / 2;
            rect.set(x, y, radius + x, height + y);
            return rect;
        }
    }
}
