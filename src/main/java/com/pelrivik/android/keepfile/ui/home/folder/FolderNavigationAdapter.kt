/*
 * Draws one breadcrumb entry per FileManagerNavInfo for the folder path bar. The caller must set
 * currentPath before binding, because it decides which entries respond to clicks.
 */
package com.pelrivik.android.keepfile.ui.home.folder

import android.widget.TextView
import com.cylerix.android.keepfile.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelrivik.android.base.common.Constants
import com.pelrivik.android.keepfile.model.FileManagerNavInfo

class FolderNavigationAdapter : BaseQuickAdapter<FileManagerNavInfo, BaseViewHolder>(R.layout.layout_folder_navigation) {
    var currentPath: String = ""

    override fun convert(helper: BaseViewHolder, info: FileManagerNavInfo) {
        info ?: return
        helper.setText(R.id.tv_title, info.displayName)
        // The entry at position 0 shows only an icon, chosen by isRemovable; every later entry
        // shows only its display name.
        if (helper.layoutPosition == 0) {
            helper.setImageResource(R.id.iv_icon, if (info.isRemovable) R.drawable.home_ic_cdcard_small else R.drawable.ic_phone)
            helper.setGone(R.id.iv_icon, false)
            helper.setGone(R.id.tv_title, true)
        } else {
            helper.setGone(R.id.iv_icon, true)
            helper.setGone(R.id.tv_title, false)
        }
        // The final entry has no trailing arrow and a selected title.
        val isLast = data.size - 1 == getItemPosition(info)
        helper.setVisible(R.id.iv_arrow, !isLast)
        helper.getView<TextView>(R.id.tv_title).isSelected = isLast

        // Parent folders of the current path cannot be clicked
        val path = info.path
        // Example: with currentPath "/a/b/c", entry "/a/b" is a substring of it and shorter, so
        // that entry is not clickable. When currentPath equals externalStoragePath, every entry
        // stays clickable.
        if (currentPath != Constants.externalStoragePath && currentPath.contains(path) && path.length < currentPath.length) {
            helper.itemView.isClickable = false
        } else {
            helper.itemView.isClickable = true
        }
    }
}
