/*
 * Shows a popup at the bottom of the screen listing charsets to choose from. The constructor
 * inflates the layout, sizes the window and binds a CompressCharsetAdapter to the list. Tapping a
 * row marks it as selected in the adapter, closes the popup and passes the choice to the
 * OnSelectListener, with DEFAULT mapped to null.
 */
package com.pelrivik.android.keepfile.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepfile.R
import com.pelrivik.android.keepfile.widget.adapter.CompressCharsetAdapter
import kotlin.math.roundToInt

class FileCompressCharsetPop(private val mActivity: Activity) :
    PopupWindow(mActivity) {
    /**
     * Assigned in setupRecyclerView during init, before any click can reach the handler that uses
     * it.
     */
    private lateinit var mAdapter: CompressCharsetAdapter
    private var recyclerView: RecyclerView
    private var selectListener: OnSelectListener? = null

    interface OnSelectListener {
        fun onSelect(charset: String?)
    }

    init {
        val popView: View =
            LayoutInflater.from(mActivity).inflate(R.layout.layout_compress_charset_pop, null)
        contentView = popView
        // Has to be assigned before setupRecyclerView runs, because that method attaches the
        // adapter to it.
        recyclerView = popView.findViewById(R.id.rv_charset)
        setupWindow()
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        val adapter = CompressCharsetAdapter(mActivity)
        adapter.setOnItemClickListener { baseAdapter, _, position ->
            val item = baseAdapter.getItem(position) as String
            mAdapter.setSelectedCharset(item)
            adapter.notifyDataSetChanged()
            dismiss()
            // "DEFAULT" means no explicit charset
            selectListener?.onSelect(if (item == "DEFAULT") null else item)
        }
        this.mAdapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(mActivity.applicationContext)
        recyclerView.adapter = mAdapter
    }

    fun setOnSelectListener(selectListener: OnSelectListener?) {
        this.selectListener = selectListener
    }

    private fun setupWindow() {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // 90% of the screen height, rounded; for example, 1800 px on a 2000 px display.
        height = (mActivity.resources.displayMetrics.heightPixels * 0.9f).roundToInt()
        // Focusable together with outside-touchable lets a tap outside the popup, or the back key,
        // dismiss it.
        isFocusable = true
        isOutsideTouchable = true
    }

    /**
     * Works as a toggle: a call while the popup is showing closes it instead of opening it again.
     */
    fun show(anchor: View) {
        if (isShowing) {
            dismiss()
        } else {
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
        }
    }
}
