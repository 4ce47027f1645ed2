/*
 * Item animator with change animations off, so updated items rebind without a cross-fade.
 */
package com.cylerix.android.keepclean.ui.view.recylerview

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * 无闪烁动画
 */
class CommonAnimator: DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}
