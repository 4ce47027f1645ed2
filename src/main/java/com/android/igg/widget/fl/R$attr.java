package com.android.igg.widget.fl;

/**
 * Attribute ids used by FlowLayout. The same values appear in R$styleable.FlowLayout.
 */
public final class R$attr {
    public static final int layout_horizontalSpacing = 2130969200;
    public static final int layout_verticalSpacing = 2130969207;

    private R$attr() {
    }
}
