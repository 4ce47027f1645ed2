package com.github.ihsg.patternlocker;

import java.util.List;

/** Stand-in for PatternLocker (JitPack only): follows a pattern as it is drawn. Cells are numbered 0 to 8. */
public interface OnPatternChangeListener {

    /** The finger went down on the view. */
    void onStart(PatternLockerView view);

    /** A cell was added while the finger moves. */
    void onChange(PatternLockerView view, List<Integer> hitIndexList);

    /** The finger went up; the list is the whole pattern. */
    void onComplete(PatternLockerView view, List<Integer> hitIndexList);

    /** The drawn pattern was cleared (a second after onComplete). */
    void onClear(PatternLockerView view);
}
