package com.ajguan.library;

/** Stand-in for EasyRefreshLayout (JitPack only): a header view told about the pull-to-refresh progress. */
public interface IRefreshHeader {

    /** Back at the top, nothing going on. */
    void reset();

    /** The header has started to show. */
    void pull();

    /** Released past the header's height, or refreshing was switched on. */
    void refreshing();

    /** Each move of the content, in pixels from the top; refreshPos is the header's height. */
    void onPositionChange(float currentPos, float lastPos, float refreshPos, boolean isTouch, State state);

    /** The refresh has finished; the header goes back up after a short pause. */
    void complete();
}
