/*
 * Draws a horizontal bar split at a percentage of the view's width, with the filled part on the
 * left and the remaining track on the right. Both paints are white with different alpha, and the
 * track paint is the more transparent one. setPercent stores the value and invalidates, so the
 * next draw repaints at the new split.
 */
package com.cylerix.android.keepclean.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class MainPercentView extends View {
    private float percent;
    private Paint progressPaint;
    private Paint trackPaint;

    public MainPercentView(Context context) {
        this(context, null);
    }

    public MainPercentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain into this one, so initPaints runs exactly once whichever
     * constructor inflation or code uses.
     */
    public MainPercentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.parseColor("#ccffffff"));
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.parseColor("#4dffffff"));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = getWidth();
        // For example, a width of 300 and a percent of 40 gives 3.0 pixels per percent and a split
        // at 120, with the cast truncating any fraction. Nothing clamps percent, so values outside
        // 0 to 100 are drawn exactly as computed.
        float percentWidth = width / 100F;
        int progressWidth = (int) (percentWidth * percent);
        canvas.drawRect(new Rect(0, 0, progressWidth, getHeight()), progressPaint);
        canvas.drawRect(new Rect(progressWidth, 0, width, getHeight()), trackPaint);
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }
}
