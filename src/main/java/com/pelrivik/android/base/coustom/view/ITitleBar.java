package com.pelrivik.android.base.coustom.view;

/**
 * Click callbacks of PTitleBarView, set with PTitleBarView.setTitleBar. Each callback belongs to
 * one view of the bar.
 */
public interface ITitleBar {

    /**
     * Left back button (p_title_bar_left_btn).
     */
    void onTitleLeftClick();

    /**
     * Title or subtitle text.
     */
    void onTitleClick();

    /**
     * First right button (p_title_bar_right_btn).
     */
    void onTitleRightClick();

    /**
     * Second right button (p_title_bar_right_btn2).
     */
    void onTitleRightSecondClick();

    /**
     * View added with setRightCustomLayout.
     */
    void onTitleRightTextClick();

    /**
     * Selector check box; checked is its new state.
     */
    void onTitleCheckChanged(boolean checked);
}
