package com.github.ihsg.patternlocker;

import android.graphics.Canvas;

import java.util.List;

/**
 * Stand-in for PatternLocker (JitPack only): draws the line through the hit cells, in order, and on to the finger at
 * (endX, endY) while it is down (both 0 once it is up).
 */
public interface ILinkedLineView {

    void draw(Canvas canvas, List<Integer> hitIndexList, List<CellBean> cellBeanList, float endX, float endY,
              boolean isError);
}
