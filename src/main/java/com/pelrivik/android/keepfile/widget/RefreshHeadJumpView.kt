/*
 * One dot of the refresh header. It inflates its item layout, and the caller can recolour it by
 * tinting the GradientDrawable behind viewItem. Views that are found by id are kept in a map, so
 * later lookups skip findViewById.
 */
package com.pelrivik.android.keepfile.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import com.cylerix.android.keepfile.R
import com.pelrivik.android.keepfile.R as KeepFileR

class RefreshHeadJumpView : FrameLayout {
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        inflate(context, R.layout.layout_head_refresh_item, this)
        initView()
    }

    fun initView() {

    }

    fun setItemColor(@ColorRes color: Int) {
        // mutate() gives this view its own drawable state, so the new colour does not spread to
        // other views that share the same drawable resource.
        val background = (findCachedView<View>(KeepFileR.id.viewItem)?.background as GradientDrawable).mutate() as GradientDrawable
        background.setColor(getContext().resources.getColor(color))
    }

    fun <V : View> findCachedView(id: Int): V? {
        // Only non-null results are cached, so an id that is missing from the layout is searched
        // again on every call.
        var v = viewCache[id] as V?
        if (v == null) {
            v = findViewById<V>(id)
            if (v != null)
                viewCache[id] = v
        }
        return v
    }
}
