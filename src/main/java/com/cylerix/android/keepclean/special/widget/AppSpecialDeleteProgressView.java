/*
 * Draws a square, circular progress ring: an optional full-circle track, with a gradient arc on
 * top whose length follows setProgressNum. The colours and stroke width are read from styleable
 * attributes at construction. onMeasure forces the view into a square and insets arcRect so the
 * stroke fits. onDraw rebuilds both gradient shaders from the measured size on every frame, so a
 * resize needs no extra handling.
 */
package com.cylerix.android.keepclean.special.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.cylerix.android.keepfile.R;

public class AppSpecialDeleteProgressView extends View{

    private Paint progressPaint;

    private Paint trackPaint;

    private RectF arcRect;

    private int startColor;

    private int endColor;

    private int trackColor;

    /**
     * Android arc angles run clockwise from three o'clock, so 90 starts the arc at the bottom of
     * the circle.
     */
    private float startAngle = 90;

    private float sweepAngle = 0;

    private float strokeWidth;

    /**
     * This is the default side length, used as is under an UNSPECIFIED spec and as an upper cap
     * under AT_MOST.
     */
    private int sizePx = dpToPx(100);

    public AppSpecialDeleteProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initAttributes overwrites this value, and its own fallback is 8 raw pixels, not 8 dp.
        strokeWidth = dpToPx(8);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // The colours and width are read by position within the ProgressBar styleable, not by
        // attribute name. A track colour of 0 means no track is drawn.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar);
        startColor = a.getColor(3, 0xffFFFF00);
        endColor = a.getColor(2, 0xff000000);
        trackColor = a.getColor(0, 0);
        strokeWidth = a.getDimension(1, 8);
        // recycle must come after every read, because the TypedArray cannot be used once it is
        // recycled.
        a.recycle();
        arcRect = new RectF();
        //画圆弧的画笔
        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);//设置空心
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);//圆弧的宽度
        //画背景色圆弧的画笔
        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.STROKE);//设置空心
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(strokeWidth);//圆弧的宽度
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With null positions the three colours are spaced evenly at 0, 0.5 and 1, so the first
        // half of the sweep is solid startColor and the second half blends into endColor.
        SweepGradient sweepGradient = new SweepGradient(getMeasuredWidth()/2, getMeasuredHeight()/2,
                new int[] {startColor, startColor, endColor}, null);
        Matrix matrix = new Matrix();
        // The gradient starts at zero degrees, so rotating it by 86 places the colour seam just
        // before the arc's 90-degree start.
        matrix.setRotate(86, getMeasuredWidth()/2, getMeasuredHeight()/2);
        sweepGradient.setLocalMatrix(matrix);
        progressPaint.setShader(sweepGradient);
        // A zero trackColor skips the background circle completely.
        if (trackColor != 0) {
            SweepGradient trackGradient = new SweepGradient(getMeasuredWidth()/2, getMeasuredHeight()/2,
                    new int[] {trackColor, trackColor}, null);
            Matrix trackMatrix = new Matrix();
            trackMatrix.setRotate(86, getMeasuredWidth()/2, getMeasuredHeight()/2);
            trackGradient.setLocalMatrix(trackMatrix);
            trackPaint.setShader(trackGradient);
            canvas.drawArc(arcRect, startAngle, 360, false, trackPaint);
        }
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureSize(sizePx, widthMeasureSpec);
        int height = measureSize(sizePx, heightMeasureSpec);
        // The view is forced into a square of the smaller side. Example: an EXACTLY 300 width with
        // an AT_MOST 200 height gives 200 by 200.
        width = Math.min(width, height);
        height = width;
        setMeasuredDimension(height, width);
        // The stroke is centred on the rect's edge, so a half-stroke inset keeps it inside the
        // view. Example: a stroke of 8 on a side of 200 gives a rect from 4 to 196.
        arcRect.set(strokeWidth/2, strokeWidth/2, width-strokeWidth/2, width - strokeWidth/2);
    }

    public void setProgressNum(double num) {
        // num is a fraction of the full circle, with no clamping. Example: 0.25 gives 90 degrees,
        // and 1.5 gives 540.
        sweepAngle = (float) (360 * num);
        // postInvalidate lets this be called from threads other than the UI thread.
        postInvalidate();
    }

    private int measureSize(int size, int measureSpec) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // An UNSPECIFIED mode falls through and keeps the default size.
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(result, specSize);
                break;
        }
        return result;
    }
    private int dpToPx(float dp) {
        // Rounds half away from zero. Example: density 1.5 and 100 dp give 150 plus 0.5, which
        // truncates to 150.
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + (dp >= 0 ? 1 : -1) * 0.5f);
    }
}
