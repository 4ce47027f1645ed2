/*
 * Draws the integer progress as text in a square view whose side is fixed when it is built, and
 * slides that text down from the centre by an offset driven by an animation value.
 * setAnimationPogress and setProgress update state and invalidate, and onDraw reads the current
 * text size, colour, progress and offset on each draw.
 */
package com.cylerix.android.keepclean.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class CenterDot extends View {

    // 视图宽高
    private int size;
    // 宽高的一半
    private int halfSize;

    // 绘制进度文字的画笔
    private Paint paint;
    // 文字颜色
    private int progressTextColor;
    // 文字大小
    private int progressTextSize;

    // 点中间显示的数字进度
    private int progress;

    // y轴当前偏移量
    private int yOffset;
    // y轴向下平移的最大偏移量,一半中心点
    private int maxOffset;


    /**
     * size is in pixels and becomes the measured width and height whatever the layout asks for.
     */
    public CenterDot(Context context, AttributeSet attrs, int size) {
        super(context, attrs);
        this.size = size;
        initPaint();
    }

    private void initPaint() {
        halfSize = size / 2;
        // The text starts a quarter of size below centre: size 200 gives halfSize 100 and an
        // offset of 50.
        yOffset = maxOffset = halfSize / 2;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String progressStr = progress + "";
        Rect rect = new Rect();

        canvas.save();
        canvas.translate(size / 2, size / 2);
        /* 修改文字开始 */
        paint.setTextSize(progressTextSize);
        paint.setColor(progressTextColor);
        paint.getTextBounds(progressStr, 0, progressStr.length(), rect);
        // This centres the text bounds on the origin, then shifts them down by yOffset. Bounds top is negative, so -(top+bottom)/2
        // moves the baseline down by half the glyph height.
        canvas.drawText(progressStr, -(rect.right + rect.left) / 2, -(rect.top + rect.bottom) / 2 + yOffset, paint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size, size);
    }


    /**
     * 根据动画进度（0-1）更新y轴偏移量
     *
     * @param animationPogress （0-1）
     */
    public void setAnimationPogress(float animationPogress) {
        // Animation progress 0 gives the full maxOffset and 1 gives zero. With maxOffset 50, a
        // value of 0.5 yields 25, and the int cast drops any fraction.
        yOffset = (int) (maxOffset * (1f - animationPogress));
        Log.e("tag", "mYOffset ==>> " + yOffset);
        invalidate();
    }

    public void setBtnTextColor(int mBtnTextColor) {
    }

    /**
     * The colour and size setters do not invalidate, so their values show up on the next draw.
     */
    public void setProgressTextColor(int progressTextColor) {
        this.progressTextColor = progressTextColor;
    }

    public void setProgressTextSize(int progressTextSize) {
        this.progressTextSize = progressTextSize;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
