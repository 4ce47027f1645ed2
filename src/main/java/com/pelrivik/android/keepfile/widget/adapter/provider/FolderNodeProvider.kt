/*
 * Binds FolderNode group rows into layout_i7. convert first refreshes the showCheckBox flag from
 * FileOperationViewHolder, then picks a bind method by the concrete RowInfo type: recent, folder,
 * time or type. Each bind method sets the icon and title, plus the count and expand arrow where
 * its kind uses them. Every bind method ends in bindCheckBox, which reads the flag just stored.
 * Row views are recycled, so each branch resets views that other branches change, such as the
 * title's compound drawable.
 */
package com.pelrivik.android.keepfile.widget.adapter.provider

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.cylerix.android.keepfile.R
import com.blankj.utilcode.util.AppUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelrivik.android.keepfile.model.FolderRowInfo
import com.pelrivik.android.keepfile.model.RecentRowInfo
import com.pelrivik.android.keepfile.model.RowInfo
import com.pelrivik.android.keepfile.model.TimeRowInfo
import com.pelrivik.android.keepfile.model.TypeRowInfo
import com.pelrivik.android.keepfile.module.AppModule
import com.pelrivik.android.keepfile.uitls.FileOperationViewHolder
import com.pelrivik.android.keepfile.widget.adapter.CategoryType
import com.pelrivik.android.keepfile.widget.adapter.node.FolderNode

class FolderNodeProvider : BaseNodeProvider() {
    /*是否显示CheckBox*/
    private var showCheckBox = false
    /**
     * The enum ordinal serves as the view type, so reordering the CategoryType constants changes
     * this number.
     */
    override val itemViewType: Int = CategoryType.FOLDER.ordinal

    override val layoutId: Int = R.layout.layout_i7

    /**
     * Nodes of any other class are skipped, and the recycled view keeps whatever it showed before.
     */
    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        if (item !is FolderNode) {
            return
        }
        // This value is read again on every bind, so rows bound after
        // FileOperationViewHolder.isShowing() changes pick up the new value.
        showCheckBox = FileOperationViewHolder.isShowing()
        when (val info = item.rowInfo) {
            is RecentRowInfo -> bindRecent(helper, info)
            is FolderRowInfo -> bindFolder(helper, info, item)
            is TimeRowInfo -> bindTime(helper, info)
            is TypeRowInfo -> bindType(helper, info, item)
        }
    }

    /**
     * Rows tied to an app package try to show that app's icon and name. Otherwise the row gets the
     * generic icon and shows "root" when its path equals the external storage path, or the row
     * name when it does not.
     */
    private fun bindRecent(helper: BaseViewHolder, item: RecentRowInfo) {
        if (!TextUtils.isEmpty(item.pkg)) {
            var drawable: Drawable? = null
            // Any exception from the icon lookup is swallowed and leaves drawable null, so the row
            // falls back to the generic icon.
            try {
                drawable = AppUtils.getAppIcon(item.pkg)
            } catch (t: Throwable) {
            }
            if (null != drawable) {
                helper.setImageDrawable(R.id.iv_folder, drawable)
                helper.setText(R.id.tv_folder, AppUtils.getAppName(item.pkg))
            } else {
                helper.setImageResource(R.id.iv_folder, R.drawable.home_ic_universal)
                val rootDir = AppModule.externalStoragePath
                helper.setText(
                    R.id.tv_folder,
                    if (item.path == rootDir) "root" else item.rowName
                )
            }
        } else {
            helper.setImageResource(R.id.iv_folder, R.drawable.home_ic_universal)
            val rootDir = AppModule.externalStoragePath
            helper.setText(R.id.tv_folder, if (item.path == rootDir) "root" else item.rowName)
        }
        helper.setGone(R.id.iv_folder, false)
        // Clears any arrow left on the title by a folder or type row that used this view before.
        helper.getView<TextView>(R.id.tv_folder).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        bindCheckBox(helper, item, true)
    }

    /**
     * Chooses the icon and title the same way bindRecent does, then adds an up or down arrow after
     * the title and shows the file count.
     */
    private fun bindFolder(helper: BaseViewHolder, item: FolderRowInfo, node: FolderNode) {
        if (!TextUtils.isEmpty(item.pkg)) {
            var drawable: Drawable? = null
            try {
                drawable = AppUtils.getAppIcon(item.pkg)
            } catch (t: Throwable) {
            }
            if (null != drawable) {
                helper.setImageDrawable(R.id.iv_folder, drawable)
                helper.setText(R.id.tv_folder, AppUtils.getAppName(item.pkg))
            } else {
                helper.setImageResource(R.id.iv_folder, R.drawable.home_ic_universal)
                val rootDir = AppModule.externalStoragePath
                helper.setText(
                    R.id.tv_folder,
                    if (item.path == rootDir) "root" else item.rowName
                )
            }
        } else {
            helper.setImageResource(R.id.iv_folder, R.drawable.home_ic_universal)
            val rootDir = AppModule.externalStoragePath
            helper.setText(R.id.tv_folder, if (item.path == rootDir) "root" else item.rowName)
        }

        val tvFolder: TextView = helper.getView(R.id.tv_folder)
        // The arrow reflects isExpanded at bind time: it points up when the node is expanded and
        // down when it is collapsed.
        tvFolder.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            if (node.isExpanded) R.drawable.home_ic_up else R.drawable.home_ic_down,
            0
        )
        helper.setGone(R.id.iv_folder, false)
        helper.setGone(R.id.tv_count, false)
        helper.setText(R.id.tv_count, item.files.size.toString())
        bindCheckBox(helper, item, false)
    }

    /**
     * Time rows hide the icon and show no arrow; the row name is followed by the file count, so 3
     * files shows "3".
     */
    private fun bindTime(helper: BaseViewHolder, item: TimeRowInfo) {
        helper.setGone(R.id.iv_folder, true)
        helper.setGone(R.id.tv_count, false)
        helper.setText(R.id.tv_folder, item.rowName)
        helper.getView<TextView>(R.id.tv_folder).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        helper.setText(R.id.tv_count, item.files.size.toString())
        bindCheckBox(helper, item, false)
    }

    /**
     * Type rows hide the icon as time rows do, but they show an expand arrow as folder rows do.
     */
    private fun bindType(helper: BaseViewHolder, item: TypeRowInfo, node: FolderNode) {
        helper.setGone(R.id.iv_folder, true)
        helper.setGone(R.id.tv_count, false)
        helper.setText(R.id.tv_count, item.files.size.toString())
        val tvFolder: TextView = helper.getView(R.id.tv_folder)
        tvFolder.text = item.rowName
        tvFolder.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            if (node.isExpanded) R.drawable.home_ic_up else R.drawable.home_ic_down,
            0
        )
        bindCheckBox(helper, item, false)
    }

    /**
     * The checkbox is visible only while showCheckBox is set, and its checked state mirrors
     * rowInfo.isSelected.
     */
    private fun bindCheckBox(helper: BaseViewHolder, rowInfo: RowInfo, isRecent: Boolean) {
        val cb = helper.getView<CheckBox>(R.id.cb)
        cb?.visibility = if (showCheckBox) View.VISIBLE else View.GONE
        cb?.isChecked = rowInfo.isSelected
        // Recent rows show the right arrow only while checkboxes are hidden; all other rows always
        // hide it.
        if (isRecent) {
            helper.setGone(R.id.iv_arrow, showCheckBox)
        } else {
            helper.setGone(R.id.iv_arrow, true)
        }
    }
}
