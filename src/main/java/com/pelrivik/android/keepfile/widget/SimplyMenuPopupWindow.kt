/*
 * Popup menu that lists strings. The init block inflates a layout that holds a RecyclerView, fills
 * a SimplyMenuDialogAdapter with dataList and passes item clicks to the given listener. It then
 * sizes the window to its content and makes it focusable and dismissible by touching outside.
 * showMenuAt places the menu next to an anchor through RelativePopupWindow's show.
 */
package com.pelrivik.android.keepfile.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter
import com.pelrivik.android.base.utils.DeviceUtils

/**
 * 一个简约型的菜单弹窗
 */
open class SimplyMenuPopupWindow(context: Context, dataList: List<String>, itemClickListener: BaseRecyclerAdapter.OnItemClickListener<String>) : RelativePopupWindow(context) {
    init {
        softInputMode = PopupWindow.INPUT_METHOD_NEEDED
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_simply_menu, null)
        val simplyMenuDialogAdapter = SimplyMenuDialogAdapter()
        simplyMenuDialogAdapter.addAll(dataList)
        val rv = contentView.findViewById<RecyclerView>(R.id.list)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = simplyMenuDialogAdapter
        simplyMenuDialogAdapter.setOnItemClickListener(itemClickListener)
        // On API 21 and below the list gets a separate background drawable.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            rv.setBackgroundResource(R.drawable.bg_menu_list_21under)
        }
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        // A transparent background keeps the window from drawing a frame of its own. On older
        // Android versions, dismissing on an outside touch also needs some background to be set.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animationStyle = 0
        }
        // This assignment comes after the version check, so popwindow_anim_style is the style that
        // ends up in effect on every API level.
        animationStyle = R.style.popwindow_anim_style
    }

    fun showMenuAt(view: View) {
        // The last argument is 20 dp converted to pixels and negated.
        show(view, 2, 2, 0, -DeviceUtils.dpToPx(20f))
    }

    open class SimplyMenuDialogAdapter : com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter<String, RecyclerView.ViewHolder>() {
        override fun onCreateHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            return object : RecyclerView.ViewHolder(LayoutInflater.from(parent!!.context).inflate(R.layout.item_simply_menu_view, parent, false)) {}
        }

        override fun onBindHolder(holder: RecyclerView.ViewHolder?, item: String?, position: Int) {
            // The label is read by position from the adapter's own list, not from the item
            // argument.
            val name = get(position)
            holder?.itemView?.findViewById<TextView>(R.id.tv_name)?.text = name
        }
    }
}
