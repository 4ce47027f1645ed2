/*
 * Draws the pattern-lock trail as a rounded stroke through the centres of the hit cells in the
 * order they were hit, extended to the finger while one is reported, white normally and red when
 * the pattern is rejected.
 */
package com.pelrivik.android.keepfile.ui.unlock.gesture;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.ihsg.patternlocker.CellBean;
import com.github.ihsg.patternlocker.ILinkedLineView;

import java.util.List;

/**
 * 连接选中点的线，手指按下时延伸到手指位置，错误时为红色
 */
public class LinkedLineView implements ILinkedLineView {
    private static final int ERROR_COLOR = 0xFFFF5A5A;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    @Override
    public void draw(Canvas canvas, List<Integer> hitIndexList, List<CellBean> cellBeanList, float endX, float endY,
                     boolean isError) {
        if (hitIndexList.isEmpty()) {
            return;
        }
        // The same Path object is reused on every frame, so it is cleared before the trail is
        // rebuilt.
        path.reset();
        for (int i = 0; i < hitIndexList.size(); i++) {
            CellBean cell = cellBeanList.get(hitIndexList.get(i));
            if (i == 0) {
                path.moveTo(cell.x, cell.y);
            } else {
                path.lineTo(cell.x, cell.y);
            }
        }
        // A finger point of exactly (0, 0) counts as no finger, so the trail then ends at the last
        // hit cell.
        if (endX != 0 || endY != 0) {
            path.lineTo(endX, endY);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The line width follows the first cell's radius, e.g. a radius of 64 px gives an 8 px
        // line.
        paint.setStrokeWidth(cellBeanList.get(0).radius / 8f);
        paint.setColor(isError ? ERROR_COLOR : Color.WHITE);
        canvas.drawPath(path, paint);
    }
}
