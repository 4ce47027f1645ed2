package com.github.ihsg.patternlocker;

import android.graphics.Canvas;

/** Stand-in for PatternLocker (JitPack only): draws a cell the finger has passed through. */
public interface IHitCellView {

    void draw(Canvas canvas, CellBean cellBean, boolean isError);
}
