/*
 * Draws a selected pattern cell as a translucent disc at the full cell radius, with an opaque dot
 * of a third of the radius at its centre, both red on error and white otherwise.
 */
package com.pelrivik.android.keepfile.ui.unlock.gesture;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.ihsg.patternlocker.CellBean;
import com.github.ihsg.patternlocker.IHitCellView;

/**
 * 选中的点：外圈波纹加实心圆，错误时为红色
 */
public class RippleLockerHitCellView implements IHitCellView {
    private static final int ERROR_COLOR = 0xFFFF5A5A;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void draw(Canvas canvas, CellBean cellBean, boolean isError) {
        int color = isError ? ERROR_COLOR : Color.WHITE;
        paint.setStyle(Paint.Style.FILL);
        // 波纹
        paint.setColor(color);
        // The alpha is set after setColor because setColor also replaces the alpha. 0x55 makes the
        // outer disc about one third opaque.
        paint.setAlpha(0x55);
        canvas.drawCircle(cellBean.x, cellBean.y, cellBean.radius, paint);
        // 中心
        paint.setAlpha(0xFF);
        canvas.drawCircle(cellBean.x, cellBean.y, cellBean.radius / 3f, paint);
    }
}
