/*
 * A LinearLayoutManager for the large-file list that turns off predictive item animations.
 */
package com.cylerix.android.keepclean.ui.largefile

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager

class LargeLinearLayoutManager : LinearLayoutManager {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Returning false means RecyclerView does not run predictive item animations.
     */
    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
