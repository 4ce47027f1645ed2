/*
 * Draws an unselected pattern cell as a faint white disc at 60% of the cell radius, with a solid
 * white dot of one fifth of the radius in its middle.
 */
package com.pelrivik.android.keepfile.ui.unlock.gesture;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.ihsg.patternlocker.CellBean;
import com.github.ihsg.patternlocker.INormalCellView;

/**
 * 未选中的点：半透明白色圆圈，中间一个小白点
 */
public class RippleLockerNormalCellView implements INormalCellView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void draw(Canvas canvas, CellBean cellBean) {
        paint.setStyle(Paint.Style.FILL);
        // This is white with alpha 0x33, about 20% opaque.
        paint.setColor(0x33FFFFFF);
        canvas.drawCircle(cellBean.x, cellBean.y, cellBean.radius * 0.6f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cellBean.x, cellBean.y, cellBean.radius / 5f, paint);
    }
}
