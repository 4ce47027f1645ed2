/*
 * Binds an ImgVideoNode's list of media entries into the child views of one ImgOrVideoContainer.
 * convert refreshes showCheckBox and tells the container how many items to show. It then fills
 * child view i from entry i with a cover image, the check state and, for videos, the size and
 * duration.
 */
package com.pelrivik.android.keepfile.widget.adapter.provider

import android.view.View

import com.cylerix.android.keepfile.R
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelrivik.android.base.utils.GlideUtils
import com.pelrivik.android.keepfile.model.FileCategory
import com.pelrivik.android.keepfile.model.MsVideoInfo
import com.pelrivik.android.keepfile.uitls.FileOperationViewHolder
import com.pelrivik.android.keepfile.widget.ImgOrVideoContainer
import com.pelrivik.android.keepfile.widget.adapter.CategoryType
import com.pelrivik.android.keepfile.widget.adapter.node.ImgVideoNode

class ImgVideoNodeProvider : BaseNodeProvider() {
    override val itemViewType: Int = CategoryType.IMG_VIDEO.ordinal
    override val layoutId: Int = R.layout.item_img_or_video_container

    /*是否显示CheckBox*/
    private var showCheckBox = false
    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        if (item !is ImgVideoNode) {
            return
        }
        showCheckBox = FileOperationViewHolder.isShowing()
        val list = item.infos
        val iov: ImgOrVideoContainer = helper.getView(R.id.iov_container)
        // Entries beyond the container's child views are not bound; for example, 5 entries with 4
        // child views bind only the first 4.
        val childViews = iov.getAllItems()
        iov.setShowItemCount(list.size)
        for (i in 0 until list.size) {
            if (i < childViews.size) {
                val childView = childViews[i]
                val imgInfo = list[i]
                GlideUtils.loadWithPlaceholder(
                    context,
                    imgInfo.data,
                    childView.ivCover,
                    R.drawable.bg_placeholder
                )
                childView.checkBox.isChecked = imgInfo.check
                // ivCheck and the checkbox are shown in turn: ivCheck while checkboxes are hidden,
                // and the checkbox otherwise.
                childView.ivCheck.visibility = if (!showCheckBox) View.VISIBLE else View.GONE
                childView.checkBox.visibility = if (showCheckBox) View.VISIBLE else View.GONE
                val type = imgInfo.category
                val isVideo = type == FileCategory.VIDEO
                childView.setType(isVideo)
                // Size and duration are set only when the category is VIDEO and the entry is also
                // an MsVideoInfo.
                if (isVideo && imgInfo is MsVideoInfo) {
                    childView.setVideoInfo(imgInfo.size, imgInfo.duration)
                }
            }
        }
    }
}
