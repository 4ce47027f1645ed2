/*
 * An ImageView whose measurement uses the width constraint for both dimensions.
 */
package com.cylerix.android.keepclean.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * 实现宽度等于高度 (按宽等比适配)
 */
class WEqualsHImageView : ImageView {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passing the width spec twice means the parent's height constraint has no effect.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
