/*
 * Shows an empty-state panel by inflating a fixed layout into this RelativeLayout and setting its
 * picture, text, colours and spacing. Styled attributes can supply a picture and text at
 * construction. Every setter reaches the child views through findCachedView, which keeps found
 * views in a map keyed by id so that later lookups skip findViewById.
 */
package com.cylerix.android.keepclean.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.cylerix.android.keepfile.R
import com.cylerix.android.keepfile.R.id
import com.cylerix.android.keepfile.R.styleable

class EmptyView(context: Context?, private val attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    private val viewCache= mutableMapOf<Int,View?>()
    private var picResId: Int? = null
    private var textResId: Int? = null

    init {
        applyAttributes()
    }

    private fun applyAttributes() {
        // Inflation has to come before the attribute handling, because setPicAndTxt below looks up
        // the inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_empty,this)
        context.obtainStyledAttributes(attrs, styleable.EmptyView)?.apply {
            (0 until indexCount).forEach {
                when (val attr = getIndex(it)) {
                    styleable.EmptyView_empty_pic -> picResId = getResourceId(attr, R.drawable.blankpage_3)

                    styleable.EmptyView_empty_text -> textResId =
                        getResourceId(attr, R.string.DataMonitoring_NoneContent)
                }
            }

            // Both attributes have to be present. If only one of them is set, neither is applied.
            picResId?.let {picId ->
                textResId?.let { txtId ->
                    setPicAndTxt(picId,txtId)
                }
            }
            // Frees the TypedArray after both values have been read.
            recycle()
        }

    }

    fun setBgColor(res:Int) {
        findCachedView<ConstraintLayout>(R.id.rly_container)?.setBackgroundColor( ContextCompat.getColor(context, res))
    }

    fun setPic(res:Int?) {
        res?.let{
            findCachedView<AppCompatImageView>(com.cylerix.android.keepfile.R.id.iv_pic)?.setImageResource(it)
        }
    }

    fun setPicAndTxt(picRes:Int?, textRes:Int?) {
        textRes?.let {
            findCachedView<TextView>(com.cylerix.android.keepfile.R.id.tv_content)?.setText(it)
        }

        picRes?.let {
            findCachedView<AppCompatImageView>(com.cylerix.android.keepfile.R.id.iv_pic)?.setImageResource(it)
        }
    }

    fun setSpace(space:Int) {
        findCachedView<TextView>(R.id.tv_content)?.compoundDrawablePadding=space
    }

    fun setTxt(res:Int?) {
        res?.let {
            findCachedView<TextView>(com.cylerix.android.keepfile.R.id.tv_content)?.setText(it)
        }
    }

    /**
     * Looks up the same text view three times. After the first call, the cache returns it
     * directly.
     */
    fun setTxt(res:Int,colorRes:Int,size:Float) {
        findCachedView<TextView>(com.cylerix.android.keepfile.R.id.tv_content)?.setText(res)
        findCachedView<TextView>(com.cylerix.android.keepfile.R.id.tv_content)?.setTextColor(ContextCompat.getColor(context, colorRes))
        findCachedView<TextView>(com.cylerix.android.keepfile.R.id.tv_content)?.textSize=size
    }

    /**
     * A found view is cached and returned directly next time. A missing id returns null and is
     * searched again on each call, because getOrPut treats a stored null as absent. The result is
     * also null when the view is not a T.
     */
    fun <T : View> findCachedView(@IdRes id: Int): T? {
        return viewCache.getOrPut(id) {
            val view = findViewById<T>(id)
            if (view != null) {
                viewCache[id] = view
                return@getOrPut view
            }
            null
        } as? T
    }
}
