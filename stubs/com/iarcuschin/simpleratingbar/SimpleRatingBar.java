/*
 * Draws five outlined stars, fills those up to the rating, and sets the rating in whole stars from
 * the touch position, telling the listener only when the finger lifts.
 */
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for SimpleRatingBar (com.iarcuschin, JCenter only): a row of five stars the user rates by touching, in
 * whole stars. The listener hears the rating when the finger lifts.
 */
public class SimpleRatingBar extends View {
    private static final int NUMBER_OF_STARS = 5;
    private static final int STAR_COLOR = 0xFFFFB300;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private final float density;
    private float rating;
    private OnRatingBarChangeListener listener;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes are passed to View only; the srb_ XML attributes that the real
     * SimpleRatingBar reads, such as the star count, step size, star size and colours, are ignored
     * here, so those stay fixed.
     */
    public SimpleRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(STAR_COLOR);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(STAR_COLOR);
    }

    /** The number of stars chosen, 0 to 5. */
    public float getRating() {
        return rating;
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without fixed sizes the stars are 32dp with 8dp between them.
        int star = Math.round(32 * density);
        int gap = Math.round(8 * density);
        int width = NUMBER_OF_STARS * star + (NUMBER_OF_STARS - 1) * gap + getPaddingLeft() + getPaddingRight();
        int height = star + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getContentWidth() / NUMBER_OF_STARS;
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(cellWidth * 0.8f, contentHeight) / 2 - borderPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        float cy = getPaddingTop() + contentHeight / 2;
        for (int i = 0; i < NUMBER_OF_STARS; i++) {
            buildStar(getPaddingLeft() + cellWidth * (i + 0.5f), cy, radius);
            if (i < rating) {
                canvas.drawPath(starPath, fillPaint);
            }
            canvas.drawPath(starPath, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setRatingFromX(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                setRatingFromX(event.getX());
                if (listener != null) {
                    listener.onRatingChanged(this, rating, true);
                }
                return true;
            default:
                return true;
        }
    }

    private float getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    // The star under the finger and all stars to its left are chosen.
    private void setRatingFromX(float x) {
        float cellWidth = getContentWidth() / NUMBER_OF_STARS;
        float stars = (float) Math.ceil((x - getPaddingLeft()) / cellWidth);
        float newRating = Math.max(0, Math.min(NUMBER_OF_STARS, stars));
        if (newRating != rating) {
            rating = newRating;
            invalidate();
        }
    }

    // A five-pointed star around (cx, cy), point up.
    private void buildStar(float cx, float cy, float radius) {
        starPath.reset();
        float inner = radius * 0.4f;
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? radius : inner;
            float px = cx + (float) (Math.cos(angle) * r);
            float py = cy + (float) (Math.sin(angle) * r);
            if (i == 0) {
                starPath.moveTo(px, py);
            } else {
                starPath.lineTo(px, py);
            }
        }
        starPath.close();
    }
}
