/*
 * Binds OtherNode rows, one entry each, into layout_i5. convert refreshes the shared showCheckBox
 * flag and then chooses a folder, storage-volume or plain-file binder by the entry's class,
 * telling the file binder whether the node is a FileManagerNode. The mode given at construction
 * hides the more icon for files and folders in FILE_DIR_PICKER mode. The file binder starts with
 * bindCheckBox and the folder binder ends with it, while volume rows hide the checkbox entirely.
 */
package com.pelrivik.android.keepfile.widget.adapter.provider

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView

import com.cylerix.android.keepfile.R
import com.blankj.utilcode.util.FileUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelrivik.android.base.utils.ConvertUtils
import com.pelrivik.android.base.utils.GlideUtils
import com.pelrivik.android.base.utils.TimeUtil
import com.pelrivik.android.keepfile.mime.IconHelper
import com.pelrivik.android.keepfile.model.FileCategory
import com.pelrivik.android.keepfile.model.MsBaseInfo
import com.pelrivik.android.keepfile.model.MsFolderInfo
import com.pelrivik.android.keepfile.model.MsVolumeInfo
import com.pelrivik.android.keepfile.uitls.FileOperationViewHolder
import com.pelrivik.android.keepfile.widget.adapter.CategoryAdapter
import com.pelrivik.android.keepfile.widget.adapter.CategoryType
import com.pelrivik.android.keepfile.widget.adapter.node.FileManagerNode
import com.pelrivik.android.keepfile.widget.adapter.node.OtherNode

class OtherFileNodeProvider(private val mode: CategoryAdapter.Mode) :
    BaseNodeProvider() {
    override val itemViewType: Int = CategoryType.OTHER.ordinal
    override val layoutId: Int = R.layout.layout_i5

    /*是否显示CheckBox*/
    private var showCheckBox = false

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        if (item !is OtherNode) {
            return
        }
        showCheckBox = FileOperationViewHolder.isShowing()
        val info = item.info
        if (info is MsFolderInfo) {
            bindFolderItem(helper, info)
        } else if (info is MsVolumeInfo) {
            bindVolumeItem(helper, info)
        } else {
            /*FileManagerNode also shows the modification time*/
            bindFileItem(helper, info, item is FileManagerNode)
        }
    }

    private fun bindFileItem(helper: BaseViewHolder, info: MsBaseInfo, showFileInfo: Boolean) {
        bindCheckBox(helper, info)
        // The more icon needs both the entry's showMoreIcon and a mode other than FILE_DIR_PICKER;
        // setVisible(false) keeps the view's space, unlike setGone.
        helper.setVisible(R.id.iv_more, info.showMoreIcon && mode != CategoryAdapter.Mode.FILE_DIR_PICKER)
        helper.setVisible(R.id.iv_check, false)
        helper.setGone(R.id.tv_info, false)
        helper.setText(R.id.tv_title, info.displayName)
        // byte2FitMemorySize formats the size with precision 2, and FileManagerNode rows append "
        // | " and the formatted modification time.
        if (showFileInfo) {
            helper.setText(
                R.id.tv_info,
                ConvertUtils.byte2FitMemorySize(info.size, 2) + " | " + TimeUtil.formatDateTime(info.dateModifiedInSeconds)
            )
        } else {
            helper.setText(R.id.tv_info, ConvertUtils.byte2FitMemorySize(info.size, 2))
        }
        // Images and videos get a thumbnail of the file itself, loaded through GlideUtils with a
        // placeholder; other files get an icon chosen from the extension of the display name.
        if (info.category == FileCategory.IMG || info.category == FileCategory.VIDEO) {
            val coverIv: ImageView = helper.getView(R.id.iv_cover)
            GlideUtils.loadWithPlaceholder(
                context,
                info.data,
                coverIv,
                R.drawable.bg_placeholder
            )
        } else {
            val fileExt: String = FileUtils.getFileExtension(info.displayName)
            helper.setImageResource(
                R.id.iv_cover,
                IconHelper.getIconResource(fileExt)
            )
        }
    }

    private fun bindFolderItem(helper: BaseViewHolder, info: MsFolderInfo) {
        helper.setVisible(R.id.iv_check, false)
        helper.setVisible(R.id.iv_more, info.showMoreIcon && mode != CategoryAdapter.Mode.FILE_DIR_PICKER)
        helper.setGone(R.id.tv_info, false)
        helper.setText(R.id.tv_title, info.displayName)
        // The plural string is used only for more than one child, so 0 and 1 both get the singular
        // text.
        val strRes = if (info.childCount > 1) R.string.file_txt_items else R.string.file_txt_item
        val cateText: String = context.getString(strRes, info.childCount.toString())
        helper.setText(R.id.tv_info, cateText + " | " + TimeUtil.formatDateTime(info.dateModifiedInSeconds)
        )
        // Folder icons cycle across four drawables, two positions each; for example, position 10
        // gives 10 % 8 = 2, which selects kf_folder_2. A negative position gives a negative
        // remainder and reaches the empty else branch, so the image already in the view is kept.
        when (helper.adapterPosition % 8) {
            0, 1 -> {
                helper.setImageResource(R.id.iv_cover, R.drawable.kf_folder_1)
            }
            2, 3 -> {
                helper.setImageResource(R.id.iv_cover, R.drawable.kf_folder_2)
            }
            4, 5 -> {
                helper.setImageResource(R.id.iv_cover, R.drawable.kf_folder_3)
            }
            6, 7 -> {
                helper.setImageResource(R.id.iv_cover, R.drawable.kf_folder_4)
            }
            else -> {
            }
        }

        bindCheckBox(helper, info)
    }

    /**
     * Volume rows hide the checkbox and the info line. Unlike file and folder rows, they show the
     * more icon by showMoreIcon alone, and isRemovable picks the SD card or internal storage title
     * and icon.
     */
    private fun bindVolumeItem(helper: BaseViewHolder, info: MsVolumeInfo) {
        helper.setVisible(R.id.iv_check, false)
        helper.setVisible(R.id.iv_more, info.showMoreIcon)
        helper.setGone(R.id.cb, true)
        helper.setGone(R.id.tv_info, true)
        helper.setText(
            R.id.tv_title,
            if (info.isRemovable) R.string.file_txt_sdcard else R.string.file_txt_storage
        )
        helper.setImageResource(
            R.id.iv_cover, if (info.isRemovable) R.drawable.home_ic_sdcard else R.drawable.home_ic_phone
        )
    }

    /**
     * Visibility follows showCheckBox as set by the latest convert, and the checked state comes
     * straight from the entry's check flag.
     */
    private fun bindCheckBox(helper: BaseViewHolder, fileInfo: MsBaseInfo) {
        val cb = helper.getView<CheckBox>(R.id.cb)
        cb?.visibility = if (showCheckBox) View.VISIBLE else View.GONE
        cb?.isChecked = fileInfo.check
    }
}
