package com.cylerix.android.keepclean.ui.clean;

/**
 * Contract of the junk-clean result screen. The screen works without a presenter, so its view
 * side declares nothing.
 */
public interface TrashCleanResultContract {

    interface View {
    }
}
