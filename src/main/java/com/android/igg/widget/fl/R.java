package com.android.igg.widget.fl;

public final class R {
    private R() {
    }

    /**
     * Attribute ids used by FlowLayout. The same values appear in R$styleable.FlowLayout.
     */
    public static final class attr {
        public static final int layout_horizontalSpacing = 2130969200;
        public static final int layout_verticalSpacing = 2130969207;

        private attr() {
        }
    }

    public static final class styleable {
        /**
         * The constants below are indices into this array. readAttributes reads only indices 1 and 2.
         */
        public static final int[] FlowLayout = {2130969123, 2130969200, 2130969207, 2130969214};
        public static final int FlowLayout_itemSpacing = 0;
        public static final int FlowLayout_layout_horizontalSpacing = 1;
        public static final int FlowLayout_layout_verticalSpacing = 2;
        public static final int FlowLayout_lineSpacing = 3;

        private styleable() {
        }
    }
}
