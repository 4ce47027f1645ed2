/*
 * Draws a filled oval that is wider and taller than the view, so only its upper cap shows, painted
 * with a left-to-right gradient between two styled colours. onMeasure records the exact width and
 * height that onDraw uses to size the oval, and onSizeChanged rebuilds the gradient to span the
 * measured width.
 */
package com.cylerix.android.keepclean.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.cylerix.android.keepfile.R;

public class ArcView extends View {

    private  Paint      paint;
    private  RectF      arcRect = new RectF(0, 0, 0, 0);

    private int startColor;
    private int endColor;
    private int width;
    private int height;

    private LinearGradient gradient;


    public ArcView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For width 300 and height 100, the oval spans x from -100 to 400 and y from 0 to 300. Its
        // centre sits at y 150, below the view, so only the top of its curve is drawn. A sweep of
        // -360 closes the full oval.
        paint.setStyle(Paint.Style.FILL);
        // Once onSizeChanged has set a shader, the shader supplies the fill colours in place of
        // this one.
        paint.setColor(startColor);
        //最终角度
        float sweepAngle = -360;
        //设置圆弧范围
        arcRect.set(-height, 0, width + height, height * 3);
        //设置角度
        canvas.drawArc(arcRect, 0, sweepAngle, true, paint);
    }

    public ArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new Path();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArcView);
        typedArray.getDimensionPixelSize(0, 0);
        startColor = typedArray.getColor(1, Color.parseColor("#303F9F"));
        // The end colour falls back to the start colour, which turns the gradient into one flat
        // colour.
        endColor = typedArray.getColor(2, startColor);

        paint = new Paint();
        paint.setAntiAlias(true);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width_size = MeasureSpec.getSize(widthMeasureSpec);
        int width_mode = MeasureSpec.getMode(widthMeasureSpec);
        int height_size = MeasureSpec.getSize(heightMeasureSpec);
        int height_mode = MeasureSpec.getMode(heightMeasureSpec);
        // Width and height change only for EXACTLY specs; in other modes the previous values stay,
        // and they are zero before the first exact measure.
        if (width_mode == MeasureSpec.EXACTLY) {
            width = width_size;
        }
        if (height_mode == MeasureSpec.EXACTLY) {
            height = height_size;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        gradient = new LinearGradient(0, 0, this.getMeasuredWidth(), 0,
                startColor, endColor, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }
}
