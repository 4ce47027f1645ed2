package com.github.ihsg.patternlocker;

import android.graphics.Canvas;

/** Stand-in for PatternLocker (JitPack only): draws a cell that is not part of the pattern. */
public interface INormalCellView {

    void draw(Canvas canvas, CellBean cellBean);
}
